/*
 * With the gateway switch on, refuses a request outside the ignore URLs unless its
 * X-Authorization-secret header equals the shared request secret. Refused requests never reach the
 * rest of the chain.
 */
package com.lc.ibps.cloud.filter;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.cloud.oauth.client.filter.AbstractFilter;
import com.lc.ibps.cloud.utils.SecrectUtil;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 启用时只允许经过网关（带请求密钥）的请求
 */
public class GatewayFilter extends AbstractFilter {

	private static final Logger logger = LoggerFactory.getLogger(GatewayFilter.class);

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		String uri = httpRequest.getRequestURI();
		String secretHeader = httpRequest.getHeader("X-Authorization-secret");
		// There are three ways through: the switch is off, the URI is an ignore URL, or the secret
		// matches. If ibps.request.secret is unset, the secret is the empty string, and the
		// isNotBlank guard then lets no header match.
		if(authorizationConfig.isGatewayFilterEnable() && !authorizationConfig.isIgnoreUrl(uri)
				&& !(StringUtil.isNotBlank(secretHeader) && SecrectUtil.getRequestSecretValue().equals(secretHeader))){
			logger.warn("requestURI {} is not from gateway.", uri);
			// The message names the URI, as in Request not from gateway:/admin.
			writeForbidden((HttpServletResponse) response, "Request not from gateway:" + uri);
			return;
		}
		chain.doFilter(request, response);
	}

}
