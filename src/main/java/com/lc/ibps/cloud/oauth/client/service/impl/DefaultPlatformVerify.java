/*
 * Asks the authentication server's /api/anon and /api/permission endpoints by HTTP GET, and only
 * writes API invocations to the local log. Answers are read into a raw APIResult, so JSON true
 * arrives as a Boolean and meets the filter's Boolean.TRUE check.
 */
package com.lc.ibps.cloud.oauth.client.service.impl;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.oauth.client.service.IPlatformVerify;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class DefaultPlatformVerify implements IPlatformVerify {

	private static final Logger logger = LoggerFactory.getLogger(DefaultPlatformVerify.class);

	private final RestTemplate restTemplate = new RestTemplate();

	@Value("${ibps.oauth.server}")
	private String server;

	@Override
	@SuppressWarnings("unchecked")
	public APIResult<Boolean> anonResult(String uri, String httpMethod, String apiPrefix) {
		// With the default RestTemplate, an HTTP error status throws an exception instead of
		// returning a result.
		return restTemplate.getForObject(server + "/api/anon?uri={uri}&method={method}&prefix={prefix}", APIResult.class, uri, httpMethod, apiPrefix);
	}

	@Override
	@SuppressWarnings("unchecked")
	public APIResult<Boolean> apiResult(String uri, String clientId, String account, String httpMethod, String apiPrefix) {
		// RestTemplate fills the placeholders from the arguments by position, so the arguments
		// must keep the template's order: uri, method, prefix, clientId, account.
		return restTemplate.getForObject(server + "/api/permission?uri={uri}&method={method}&prefix={prefix}&clientId={clientId}&account={account}",
				APIResult.class, uri, httpMethod, apiPrefix, clientId, account);
	}

	@Override
	public void logApiInvoke(String uri, String clientId, String account, String clientIp, String status, String cause) {
		logger.info("api invoke uri={}, clientId={}, account={}, clientIp={}, status={}, cause={}.", uri, clientId, account, clientIp, status, cause);
	}

}
