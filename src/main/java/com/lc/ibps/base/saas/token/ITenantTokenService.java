/*
 * DefaultTenantTokenService requests a new token on each call and keeps none.
 */
package com.lc.ibps.base.saas.token;

/**
 * 租户（服务本身）的访问令牌
 */
public interface ITenantTokenService {

	String getAccessToken();

}
