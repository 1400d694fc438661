/*
 * Verifies tokens by GET to the server's /oauth2/verify, and writes the account, client ID and
 * token into ContextUtil for the current thread.
 */
package com.lc.ibps.cloud.oauth.client.service.impl;

import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.oauth.client.service.ITokenVerify;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class DefaultTokenVerify implements ITokenVerify {

	private final RestTemplate restTemplate = new RestTemplate();

	@Value("${ibps.oauth.server}")
	private String server;

	@Override
	@SuppressWarnings("unchecked")
	public APIResult<String> verify(String accessToken) {
		// The token travels in the query string, and with the default RestTemplate an HTTP error
		// status throws instead of returning.
		return restTemplate.getForObject(server + "/oauth2/verify?access_token={accessToken}", APIResult.class, accessToken);
	}

	@Override
	public void setContextOne(HttpServletRequest request, String accessToken, String clientId, String username) {
		// Each value replaces what the thread already held, and a null argument stores null; the
		// tests expect the account to be null for a client_credentials token.
		ContextUtil.setCurrentAccount(username);
		setContextClientId(clientId);
		setContextAccessToken(accessToken);
	}

	@Override
	public void setContextClientId(String clientId) {
		ContextUtil.setCurrentClientId(clientId);
	}

	@Override
	public void setContextAccessToken(String accessToken) {
		ContextUtil.setCurrentAccessToken(accessToken);
	}

}
