/*
 * Remote checks that the filters make against the platform: whether a URI is anonymous, and
 * whether a client or account may call it, plus a record of each decision.
 */
package com.lc.ibps.cloud.oauth.client.service;

import com.lc.ibps.cloud.entity.APIResult;

/**
 * 平台API验证
 */
public interface IPlatformVerify {

	/**
	 * 是否匿名API
	 */
	APIResult<Boolean> anonResult(String uri, String httpMethod, String apiPrefix);

	/**
	 * 用户或应用是否可调用该API
	 */
	APIResult<Boolean> apiResult(String uri, String clientId, String account, String httpMethod, String apiPrefix);

	/**
	 * PermissionValidatorFilter passes status Y with a null cause when access is allowed, and N
	 * with the refusal cause otherwise.
	 */
	void logApiInvoke(String uri, String clientId, String account, String clientIp, String status, String cause);

}
