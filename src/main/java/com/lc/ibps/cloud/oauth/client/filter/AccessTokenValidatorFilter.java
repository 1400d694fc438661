/*
 * Servlet filter that checks the access token on each request not skipped by configuration and, on
 * success, puts the caller's identity into the request context and the logging MDC. A request
 * whose anonymous header equals the anonymous secret, as added by AccessTokenGeneratorFilter,
 * passes without any token. Otherwise the token is taken from the X-Authorization-access_token
 * header or the access_token parameter; a missing token is logged and answered with 401, and a
 * present one is checked through ITokenVerify. A verified token is forwarded as a header, and a
 * token in the limited state is forwarded with a "login.temporary" request attribute. Any other
 * verification state, or any exception, ends the chain with an error body.
 */
package com.lc.ibps.cloud.oauth.client.filter;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.LogUtil;
import com.lc.ibps.base.core.util.string.StringFormater;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.base.web.request.wrapper.HeaderRequestWrapper;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.utils.RequestUtil;
import com.lc.ibps.cloud.utils.SecrectUtil;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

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

public class AccessTokenValidatorFilter extends AbstractFilter implements Ordered{

	private static final Logger logger = LoggerFactory.getLogger(AccessTokenValidatorFilter.class);
	
	@Override
	public int getOrder() {
		// Runs after AccessTokenGeneratorFilter (10), so any generated token header is already
		// present, and before permission validation at 30.
		return 20;
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		logger.debug("accessTokenValidatorFilter initial.");
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		HttpServletResponse httpResponse = (HttpServletResponse) response;
		httpRequest.setCharacterEncoding("UTF-8");
		httpResponse.setCharacterEncoding("UTF-8");
		String uri = httpRequest.getRequestURI();
		
	    // 判断是否启用过滤器，若未启用或未该API未配置则直接放关。
	    if(!authorizationConfig.isValidatorFilterEnable() || authorizationConfig.isIgnoreUrl(uri)){
			logger.trace("requestURI {} is ignore.", uri);
			chain.doFilter(request, response);
			return;
	    }
	    
		logger.debug("oauth client validate accessToken filter, request id: {}.", ContextUtil.getId());
		logger.debug("oauth client validate accessToken filter, thread id: {}.", Thread.currentThread().getId());
		logger.debug("oauth client validate accessToken filter, request path: {}.", uri);
		logger.debug("authorization enable is {}.", authorizationConfig.isEnable());
    	logger.debug("ignoreUrls has {}.", JacksonUtil.toJsonString(authorizationConfig.getIgnoreUrls()));
    	
		Enumeration<String> headers = httpRequest.getHeaderNames();
		if(headers.hasMoreElements()){
			String headerName = headers.nextElement();
			logger.trace("All header include {} = {}.", headerName, httpRequest.getHeader(headerName));
		}
	    
		// The anonymous check comes before the token lookup because anonymous requests forwarded
		// by the generator carry no token and would otherwise be rejected below as ILLEGAL_TOKEN.
		String anonymousHeader = httpRequest.getHeader("X-Authorization-anonymous");
		String anonymousSecretValue = SecrectUtil.getAnonymousSecretValue();
		
		// 匿名访问直接返回
		if(StringUtil.isNotBlank(anonymousHeader) && anonymousSecretValue.equals(anonymousHeader)){
			logger.trace("requestURI {} is anonymous.", uri);
			chain.doFilter(request, response);
			return;
		}
		
		String accessTokenHeader = httpRequest.getHeader("X-Authorization-access_token");
		String accessTokenParameter = httpRequest.getParameter("access_token");

		logger.debug("authorization header {} is {}.", "X-Authorization-access_token", this.maskSecret(accessTokenHeader));
		logger.debug("authorization parameter {} is {}.", "access_token", this.maskSecret(accessTokenParameter));
		
		// Same priority as in the generator: header before parameter, with blank, "null" and
		// "undefined" treated as missing.
		String accessToken = this.getAccessToken(accessTokenHeader, accessTokenParameter);
		
		logger.debug("authorization accessToken is {}.", this.maskSecret(accessToken));
    	
		// accessToken为空
		if(StringUtil.isBlank(accessToken)){
			// A missing token is recorded through logApiInvoke under client and account "illegal"
			// with status "N", then answered with 401 and state ILLEGAL_TOKEN.
			APIResult<Object> result = new APIResult<Object>();
			result.setState(StateEnum.ILLEGAL_TOKEN.getCode());
			result.setCause(StateEnum.ILLEGAL_TOKEN.getText());
			
			String clientIp = RequestUtil.getIpAddr(httpRequest);
			
			logApiInvoke(uri, "illegal", "illegal", clientIp, "N", StateEnum.ILLEGAL_TOKEN.getText());
			
			// 若验证不通过，则输出错误
			logger.error(StateEnum.ILLEGAL_TOKEN.getText() + ":" + uri);
			httpResponse.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
			httpResponse.setContentType("application/json;charset=UTF-8");
 			httpResponse.getWriter().print(result.toString());
			response.getWriter().flush();
		}
		// accessToken非空验证有效性
		else{
			try {
				// The verifier's state picks the outcome: SUCCESS forwards with context set,
				// ILLEGAL_LIMIT_STATE forwards with a temporary-login flag, and any other state
				// writes the verifier's result back.
				APIResult<String> tokenResult = tokenVerify.verify(accessToken);

				if(StateEnum.SUCCESS.getCode() ==  tokenResult.getState()){
		        	String grantType = tokenResult.getVariable("grant.type").toString();
		        	String username = tokenResult.getData();
					// A missing clientId variable becomes "", so clientId is never null in the
					// calls below.
					String clientId = BeanUtils.isEmpty(tokenResult.getVariable("clientId")) ? "" : tokenResult.getVariable("clientId").toString();

		        	logger.debug("authorization grant type is {}.", grantType);
		        	logger.debug("authorization value is {}.", username);
		        	
		        	// 验证完成直接修改上下文的值
		        	if("authorization_code".equalsIgnoreCase(grantType) || "password_credentials".equalsIgnoreCase(grantType)){
		        		// User grant types set the MDC uid to "user." plus the username passed
		        		// through StringFormater.desensitizMobile, and store the token, client and
		        		// user in the context. client_credentials instead sets "client." plus the
		        		// client id, and stores only the client id and the token.
		        		Map<String, String> outContextMap = new HashMap<String,String>();
		        		outContextMap.put("uid","user."+ StringFormater.desensitizMobile(username));
		        		LogUtil.setMDC(outContextMap);
		        		tokenVerify.setContextOne(httpRequest, accessToken, clientId, username);
		        		
		        	}else if("client_credentials".equalsIgnoreCase(grantType)){
		        		Map<String, String> outContextMap = new HashMap<String,String>();
		        		outContextMap.put("uid", "client." + StringFormater.desensitizMobile(clientId));
		        		LogUtil.setMDC(outContextMap);
		        		// 应用ID
		        		tokenVerify.setContextClientId(clientId);
		        		tokenVerify.setContextAccessToken(accessToken);
	        		}
		        	// undefined
		        	else{
		        		// Other grant types are only warned about; the request is still forwarded
		        		// with the token below, but without user or client context.
		        		logger.warn("This grant type {} has not user info.", grantType);
		        	}
		        	
		        	HeaderRequestWrapper mutableRequest = new HeaderRequestWrapper(httpRequest);
			    	// Re-added as a header so later filters find the token there even when it
			    	// arrived as the access_token parameter; for ?access_token=abc the downstream
			    	// header reads abc.
			    	mutableRequest.addHeader("X-Authorization-access_token", accessToken);
					chain.doFilter(mutableRequest, response);
					
				}else if(StateEnum.ILLEGAL_LIMIT_STATE.getCode() ==  tokenResult.getState()){
					// The original request is forwarded without the header wrapper or any context;
					// later code can read the Boolean attribute "login.temporary" to learn the
					// token is in the limited state.
					httpRequest.setAttribute("login.temporary",true);
					chain.doFilter(httpRequest, response);
				}else{
					logger.error(tokenResult.toJsonString());
					// Other states end the chain: the verifier's own result is written as the JSON
					// body, and no status code is set here.
					response.setContentType("application/json;charset=UTF-8");
		 			response.getWriter().print(tokenResult.toString());
					response.getWriter().flush();
				}
			} catch (BaseException e) {
				// Since chain.doFilter runs inside this try, errors thrown by later filters land
				// here too. A BaseException gets 401 with state ERROR and its message; any other
				// exception gets 401 with state ILLEGAL_REQUEST and the URI appended to the
				// message.
				APIResult<Object> result = new APIResult<Object>();
				result.setState(StateEnum.ERROR.getCode());
				result.setCause(e.getMessage());
				logger.error(e.getMessage(), e);
				httpResponse.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
				httpResponse.setContentType("application/json;charset=UTF-8");
	 			httpResponse.getWriter().print(result.toString());
				response.getWriter().flush();
			} catch (Exception e) {
				APIResult<Object> result = new APIResult<Object>();
				result.setState(StateEnum.ILLEGAL_REQUEST.getCode());
				result.setCause(e.getMessage() + ":" + uri);
				logger.error(e.getMessage(), e);
				httpResponse.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
				httpResponse.setContentType("application/json;charset=UTF-8");
	 			httpResponse.getWriter().print(result.toString());
				response.getWriter().flush();
			}
		}
    	
	}

}
