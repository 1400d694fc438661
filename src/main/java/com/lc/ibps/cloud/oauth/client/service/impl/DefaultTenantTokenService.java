package com.lc.ibps.cloud.oauth.client.service.impl;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.saas.token.ITenantTokenService;
import com.lc.ibps.cloud.entity.APIResult;

import org.springframework.beans.factory.annotation.Value;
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
		APIResult<String> result = restTemplate.postForObject(server + "/oauth2/token?grant_type=client_credentials&client_id={clientId}&client_secret={clientSecret}",
				null, APIResult.class, clientId, clientSecret);
		if (!result.isSuccess()) {
			throw new BaseException(result.getCause());
		}
		return result.getData();
	}

}
