/*
 * Base class for the OAuth client filters: it holds the injected authorization settings, token
 * verifier and platform verifier, and gives subclasses shared helpers. The verification and
 * API-logging helpers only delegate to IPlatformVerify. The request helpers read the
 * X-Authorization-method and X-Authorization-api-prefix headers with fallbacks, pick the first
 * usable access token, mask secret values for logs and write a 403 JSON rejection. Subclasses
 * implement doFilter and may override the empty init and destroy.
 */
package com.lc.ibps.cloud.oauth.client.filter;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.cloud.config.AuthorizationConfig;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.oauth.client.service.IPlatformVerify;
import com.lc.ibps.cloud.oauth.client.service.ITokenVerify;

import java.io.IOException;
import java.util.Optional;

import javax.servlet.Filter;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;

public abstract class AbstractFilter implements Filter {
	
    @Autowired
    protected AuthorizationConfig authorizationConfig;
	
	@Autowired
	protected ITokenVerify tokenVerify;
	
	@Autowired
	protected IPlatformVerify platformVerify;
	
	/**
	 * No-op lifecycle methods, so a subclass only has to implement doFilter.
	 */
	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		
	}

	@Override
	public void destroy() {
		
	}
	
    /**
     * 记录日志
     * @param uri
     * @param clientId
     * @param account
     * @param clientIp
     * @param status
     * @param cause
     */
    protected void logApiInvoke(String uri, String clientId, String account, String clientIp, String status, String cause){
    	platformVerify.logApiInvoke(uri, clientId, account, clientIp, status, cause);
    }
    
    /**
     * 匿名API验证
     * @param uri
     * @param httpMethod
     * @param apiPrefix
     * @return
     */
    protected APIResult<Boolean> anonResult(String uri, String httpMethod, String apiPrefix){
    	// Returns the platform's decision on whether the API may be called without a token;
    	// AccessTokenGeneratorFilter answers a null result with 400.
    	return platformVerify.anonResult(uri, httpMethod, apiPrefix);
    }
    
    /**
     * API验证
     * @param uri
     * @param clientId
     * @param account
     * @param httpMethod
     * @param apiPrefix
     * @return
     */
    protected APIResult<Boolean> apiResult(String uri, String clientId, String account, String httpMethod, String apiPrefix){
    	return platformVerify.apiResult(uri, clientId, account, httpMethod, apiPrefix);
    }
    
    protected String getHttpMethod(ServletRequest request){
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		String methodHeader = httpRequest.getHeader("X-Authorization-method");
		// The orElse argument is evaluated even when the header is present, but it is only used
		// when the header is null. With no header, a GET request yields "get", while a header
		// value such as "POST" is returned unchanged, not lowercased.
		return Optional.ofNullable(methodHeader).orElse(StringUtil.isBlank(methodHeader) ? httpRequest.getMethod().toLowerCase(): "");
    }
    
    protected String getApiPrefix(ServletRequest request){
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		String apiPrefixHeader = httpRequest.getHeader("X-Authorization-api-prefix");
		// Without the X-Authorization-api-prefix header the prefix defaults to "/"; a header that
		// is present but empty is returned as the empty string.
		return Optional.ofNullable(apiPrefixHeader).orElse("/");
    }
    
    protected String getAccessToken(String ...accessTokens){
    	// An empty varargs array yields null, which callers treat the same as a blank token.
    	if(BeanUtils.isEmpty(accessTokens)){
    		return null;
    	}
    	
		String accessToken = null;
		for(String tmp : accessTokens){
			// Takes the first argument that is non-blank and is not the literal text "null" or
			// "undefined" in any case. For ("undefined", "abc") the result is "abc", and if no
			// argument qualifies the result is null. Argument order is priority, so callers pass
			// the header before the query parameter.
			if((StringUtil.isNotBlank(tmp) && !"null".equalsIgnoreCase(tmp) && !"undefined".equalsIgnoreCase(tmp)) 
					){
				accessToken = tmp;
				break;
			}
		}
		
		return accessToken;
    }
    
    /**
     * 日志中隐藏敏感值，只保留是否为空
     * @param value
     * @return
     */
    protected String maskSecret(String value){
    	// Blank values are returned as they are, so logs still show whether a value was missing
    	// while hiding its content.
    	return StringUtil.isBlank(value) ? value : "******";
    }
    
    /**
     * 拒绝访问，输出 403 与非法请求结果
     * @param httpResponse
     * @param cause
     * @throws IOException
     */
    protected void writeForbidden(HttpServletResponse httpResponse, String cause) throws IOException{
		APIResult<Object> result = new APIResult<Object>();
		result.setState(StateEnum.ILLEGAL_REQUEST.getCode());
		result.setCause(cause);
		// Status and content type are set before the body is written, since they must precede what
		// the writer flushes to the client.
		httpResponse.setStatus(HttpServletResponse.SC_FORBIDDEN);
		httpResponse.setContentType("application/json;charset=UTF-8");
		httpResponse.getWriter().print(result.toString());
		httpResponse.getWriter().flush();
    }
    
}
