/*
 * Last authorization step. It asks the platform whether the current client and account may call
 * this URI and HTTP method, records the decision through logApiInvoke, and then either continues
 * the chain or writes a forbidden answer. It reads clientId and account from ContextUtil, so it
 * must run after the step that stores them there.
 */
package com.lc.ibps.cloud.oauth.client.filter;

import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.utils.RequestUtil;
import com.lc.ibps.cloud.utils.SecrectUtil;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.Ordered;

public class PermissionValidatorFilter extends AbstractFilter implements Ordered{

	private static final Logger logger = LoggerFactory.getLogger(PermissionValidatorFilter.class);
	
	/**
	 * Order value reported to Spring, where lower values sort earlier.
	 */
	@Override
	public int getOrder() {
		return 30;
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		logger.debug("permissionValidatorFilter initial.");
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		String uri = httpRequest.getRequestURI();
		
		// 未启用、忽略或匿名访问直接放关
		if(!authorizationConfig.isEnable() || authorizationConfig.isIgnoreUrl(uri)
				|| SecrectUtil.getAnonymousSecretValue().equals(httpRequest.getHeader("X-Authorization-anonymous"))){
			// The anonymous header counts only when it equals SecrectUtil's random value, which is
			// created once per process and changes on every restart.
			logger.trace("requestURI {} is ignore.", uri);
			chain.doFilter(request, response);
			return;
		}
		
		String clientId = ContextUtil.getCurrentClientId();
		String account = ContextUtil.getCurrentAccount();
		String clientIp = RequestUtil.getIpAddr(httpRequest);
		
		// API验证
		APIResult<Boolean> apiResult = this.apiResult(uri, clientId, account, this.getHttpMethod(request), this.getApiPrefix(request));
		// Allowed only when the result is successful and its data is exactly Boolean.TRUE. A null
		// result, false data or null data all lead to a refusal.
		if(null != apiResult && apiResult.isSuccess() && Boolean.TRUE.equals(apiResult.getData())){
			logApiInvoke(uri, clientId, account, clientIp, "Y", null);
			chain.doFilter(request, response);
		}else{
			// A null result, or a successful one that denies access, gives No permission:<uri>, as
			// in No permission:/admin; a failed result passes on the server's own cause.
			String cause = null == apiResult || apiResult.isSuccess() ? "No permission:" + uri : apiResult.getCause();
			logApiInvoke(uri, clientId, account, clientIp, "N", cause);
			writeForbidden((HttpServletResponse) response, cause);
		}
	}

}
