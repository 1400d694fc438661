/*
 * Supplies the two secrets that the filters compare request headers against.
 */
package com.lc.ibps.cloud.utils;

import java.util.UUID;

public class SecrectUtil {

	// 匿名密钥，每个进程生成一次，只在本服务的过滤器间传递
	private static final String ANONYMOUS_SECRET = UUID.randomUUID().toString();

	public static String getAnonymousSecretValue() {
		return ANONYMOUS_SECRET;
	}

	/**
	 * 与网关及其他服务共享的请求密钥（系统属性 ibps.request.secret），未设置时为空，不匹配任何请求
	 * @return
	 */
	public static String getRequestSecretValue() {
		// Read on every call, so a system property set at runtime, as the tests do, takes effect
		// at once.
		return System.getProperty("ibps.request.secret", "");
	}

}
