/*
 * Checks an access token with the authentication server and stores the resulting identity in the
 * thread's request context.
 */
package com.lc.ibps.cloud.oauth.client.service;

import com.lc.ibps.cloud.entity.APIResult;

import javax.servlet.http.HttpServletRequest;

/**
 * 访问令牌验证
 */
public interface ITokenVerify {

	/**
	 * 向认证服务验证访问令牌，data 为账号或应用ID
	 * @param accessToken
	 * @return
	 */
	APIResult<String> verify(String accessToken);

	void setContextOne(HttpServletRequest request, String accessToken, String clientId, String username);

	void setContextClientId(String clientId);

	void setContextAccessToken(String accessToken);

}
