/*
 * Servlet filter that runs ahead of token validation and makes a request reaching later filters
 * carry either an anonymous marker or an access token. It asks the platform whether the URI and
 * method may be called anonymously. An allowed anonymous call is forwarded with
 * X-Authorization-anonymous set to the anonymous secret, unless the platform returned a "limit"
 * variable, in which case the platform's result is written back instead. For controlled APIs it
 * generates a tenant access token: always when authorization is disabled, and when it is enabled,
 * only for secret URLs whose X-Authorization-secret header matches the request secret. A request
 * that already carries a token is passed on unchanged.
 */
package com.lc.ibps.cloud.oauth.client.filter;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.saas.token.ITenantTokenService;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.base.web.request.wrapper.HeaderRequestWrapper;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.utils.RequestUtil;
import com.lc.ibps.cloud.utils.SecrectUtil;

import java.io.IOException;

import javax.annotation.Resource;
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

public class AccessTokenGeneratorFilter extends AbstractFilter implements Ordered{

	private static final Logger logger = LoggerFactory.getLogger(AccessTokenGeneratorFilter.class);
	
	@Resource
	private ITenantTokenService tenantTokenService;
	
	@Override
	public int getOrder() {
		// Same value as its registration order in OauthFilterInitialConfigure, one step before
		// AccessTokenValidatorFilter at 20.
		return 10;
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		logger.debug("accessTokenGeneratorFilter initial.");
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		HttpServletResponse httpResponse = (HttpServletResponse) response;
		// Set before any parameter is read, because the request encoding only affects parameters
		// parsed after it is set.
		httpRequest.setCharacterEncoding("UTF-8");
		httpResponse.setCharacterEncoding("UTF-8");
		String uri = httpRequest.getRequestURI();
		String clientIp = RequestUtil.getIpAddr(httpRequest);
		
	    // 判断是否启用过滤器，若未启用或未该API未配置则直接放关。
	    if(!authorizationConfig.isGeneratorFilterEnable() || authorizationConfig.isIgnoreUrl(uri)){
			logger.trace("requestURI {} is ignore.", uri);
			chain.doFilter(request, response);
			return;
	    }
	    
    	// Both values come from headers with fallbacks (the lowercased request method, and the
    	// prefix "/") and feed only the anonymous check.
    	String httpMethod = this.getHttpMethod(request);// http method.
    	String apiPrefix = this.getApiPrefix(request);// api prefix.
    	
		// 匿名API验证
		APIResult<Boolean> anonResult = this.anonResult(uri, httpMethod, apiPrefix);
	    // A null platform result falls to the last else branch and is answered with 400 and the
	    // cause "anonResult is null!".
	    if(null != anonResult) {
	    	if(anonResult.isSuccess()) {
		    	if(anonResult.getData()) {// 匿名访问
		    		// The anonymous header is added only when the result has no "limit" variable.
		    		// With one, the call is logged with status "N", the request is not forwarded,
		    		// and the platform result becomes the body.
		    		if(BeanUtils.isEmpty(anonResult.getVariable("limit"))) {
			    		HeaderRequestWrapper mutableRequest = new HeaderRequestWrapper(httpRequest);
		    			// AccessTokenValidatorFilter compares this header with the same anonymous
		    			// secret and skips token checks when they match.
		    			mutableRequest.addHeader("X-Authorization-anonymous", SecrectUtil.getAnonymousSecretValue());
		    			chain.doFilter(mutableRequest, response);
		    		}else {
		    			// 访问受限
		    			logApiInvoke(uri, "anonymous", "anonymous", clientIp, "N", "Anonymous request limited");
		    			// No status code is set here; the body is the platform's own result.
		    			httpResponse.getWriter().print(anonResult.toString());
		    		}
		    		
		    	}else { // 受控访问
		    		// For controlled APIs, when authorization is enabled, this header decides
		    		// whether a token is generated; otherwise the request is forwarded untouched
		    		// for the validator to judge.
		    		String secretHeader = httpRequest.getHeader("X-Authorization-secret");
		    		
		        	String requestSecretValue = SecrectUtil.getRequestSecretValue();
		        	logger.debug("requestSecretValue is {}", this.maskSecret(requestSecretValue));
		        	
					// Enable is true
			        if(authorizationConfig.isEnable()){
				        // secret is valid
			        	if(authorizationConfig.isGeneratorFilterSecretEnable() && StringUtil.isNotBlank(secretHeader) && SecrectUtil.getRequestSecretValue().equals(secretHeader) && authorizationConfig.isSecretUrl(uri)){
			        		// generator accessToken
			        		generating(request, response, chain, httpRequest, httpResponse, uri);
			        	}
			        	// secret is invalid
			        	else{
			        		// 直接放关，交给下个过滤器处理
			            	chain.doFilter(request, response);
			        	}
			        }
			        // Enable is false
			        else{
			        	// generator accessToken
			    		generating(request, response, chain, httpRequest, httpResponse, uri);
			        }
		    	}
		    	
	    	}else {
	    		// A failed anonymous check is logged under client "exception" with the platform's
	    		// cause, and its result is written as the body without forwarding.
	    		logApiInvoke(uri, "exception", "exception", clientIp, "N", anonResult.getCause());
    			httpResponse.getWriter().print(anonResult.toString());
	    	}
	    }else {
	    	APIResult<Object> result = new APIResult<Object>();
			result.setState(StateEnum.BAD_REQUEST.getCode());
			result.setCause("anonResult is null!");
			httpResponse.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			httpResponse.setContentType("application/json;charset=UTF-8");
 			httpResponse.getWriter().print(result.toString());
			response.getWriter().flush();
	    }
	}
	
	/**
	 * Forwards the request with an access token: an existing token from the
	 * X-Authorization-access_token header or the access_token parameter is kept as is; otherwise
	 * one is obtained from tenantTokenService and added as that header. Because chain.doFilter
	 * runs inside the try, an exception from any later filter or handler is also caught here. Such
	 * an exception is answered with 401, state ILLEGAL_REQUEST and a cause of the message plus ":"
	 * plus the URI.
	 */
	private void generating(ServletRequest request, ServletResponse response, FilterChain chain, HttpServletRequest httpRequest, HttpServletResponse httpResponse, String uri) throws IOException{
		try{
			String accessTokenHeader = httpRequest.getHeader("X-Authorization-access_token");
			String accessTokenParameter = httpRequest.getParameter("access_token");
	
			logger.debug("authorization header {} is {}.", "X-Authorization-access_token", this.maskSecret(accessTokenHeader));
			logger.debug("authorization parameter {} is {}.", "access_token", this.maskSecret(accessTokenParameter));
			
			// The header wins over the parameter, and "null" or "undefined" strings count as
			// absent, so such a request still gets a generated token.
			String requestAccessToken = this.getAccessToken(accessTokenHeader, accessTokenParameter);
			
			logger.debug("authorization request accessToken is {}.", this.maskSecret(requestAccessToken));
			
			// 如果非平台给定
	    	if(StringUtil.isBlank(requestAccessToken)){
	    	
				logger.debug("oauth client auto generate accessToken filter, request id: {}.", ContextUtil.getId());
				logger.debug("oauth client auto generate accessToken filter, thread id: {}.", Thread.currentThread().getId());
				logger.debug("oauth client auto generate accessToken filter, request path: {}.", uri);
		    	// 自动生成
		    	String accessToken = tenantTokenService.getAccessToken();
		    	logger.debug("Generated accessToken is {}.", this.maskSecret(accessToken));
		    	// 放入请求，交给下个过滤器处理
		    	HeaderRequestWrapper mutableRequest = new HeaderRequestWrapper(httpRequest);
		    	// Added on a wrapper because a servlet request's own headers cannot be changed;
		    	// the validator reads this header before the parameter.
		    	mutableRequest.addHeader("X-Authorization-access_token", accessToken);
		    	chain.doFilter(mutableRequest, response);
	    	}
	    	// 平台分配
	    	else{
	    		// 交给下个过滤器处理
	    		chain.doFilter(request, response);
	    	}
    	} catch (Exception e) {
    		APIResult<Object> result = new APIResult<Object>();
			result.setState(StateEnum.ILLEGAL_REQUEST.getCode());
			result.setCause(e.getMessage() + ":" + uri);
			logger.error(e.getMessage(), e);
			httpResponse.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
			httpResponse.setContentType("application/json;charset=UTF-8");
 			httpResponse.getWriter().print(result.toString());
			httpResponse.getWriter().flush();
		}
	}

}
