/*
 * Fetches a client_credentials token for this service from the authentication server on every
 * call, with no caching.
 */
package com.lc.ibps.cloud.oauth.client.service.impl;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.saas.token.ITenantTokenService;
import com.lc.ibps.cloud.entity.APIResult;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * 以本服务的应用ID和密钥向认证服务申请 client_credentials 访问令牌
 */
public class DefaultTenantTokenService implements ITenantTokenService {

	private final RestTemplate restTemplate = new RestTemplate();

	@Value("${ibps.oauth.server}")
	private String server;

	@Value("${ibps.oauth.client-id}")
	private String clientId;

	@Value("${ibps.oauth.client-secret}")
	private String clientSecret;

	@Override
	@SuppressWarnings("unchecked")
	public String getAccessToken() {
		// RestTemplate writes a MultiValueMap body as an application/x-www-form-urlencoded form of
		// grant_type, client_id and client_secret.
		LinkedMultiValueMap<String, String> form = new LinkedMultiValueMap<String, String>();
		form.add("grant_type", "client_credentials");
		form.add("client_id", clientId);
		form.add("client_secret", clientSecret);
		APIResult<String> result = restTemplate.postForObject(server + "/oauth2/token", form, APIResult.class);
		// Any state other than 200 becomes a BaseException carrying the server's cause; on
		// success, data holds the token string.
		if (!result.isSuccess()) {
			throw new BaseException(result.getCause());
		}
		return result.getData();
	}

}
