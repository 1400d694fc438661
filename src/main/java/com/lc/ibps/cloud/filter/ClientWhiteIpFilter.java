/*
 * Refuses a request whose client IP is not on the configured white list, writing a forbidden
 * answer instead of continuing the chain. With an empty list every IP passes.
 */
package com.lc.ibps.cloud.filter;

import com.lc.ibps.cloud.oauth.client.filter.AbstractFilter;
import com.lc.ibps.cloud.utils.RequestUtil;

import java.io.IOException;
import java.util.List;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 设置白名单时只允许名单内的客户端IP
 */
public class ClientWhiteIpFilter extends AbstractFilter {

	private static final Logger logger = LoggerFactory.getLogger(ClientWhiteIpFilter.class);

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		// The IP comes from RequestUtil, so the first X-Forwarded-For entry wins over the socket
		// address.
		String clientIp = RequestUtil.getIpAddr((HttpServletRequest) request);
		List<String> whiteIps = authorizationConfig.getWhiteIps();
		if(!whiteIps.isEmpty() && !whiteIps.contains(clientIp)){
			logger.warn("client ip {} is not in white list.", clientIp);
			writeForbidden((HttpServletResponse) response, "Client ip not allowed:" + clientIp);
			return;
		}
		chain.doFilter(request, response);
	}

}
