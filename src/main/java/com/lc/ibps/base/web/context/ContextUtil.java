/*
 * Keeps per-request values in a map bound to the current thread. Filters write the account, client
 * ID and token, and the test controller reads them back. cleanAll must run when the request ends,
 * so that a pooled thread starts its next request empty.
 */
package com.lc.ibps.base.web.context;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 当前线程上请求的上下文
 */
public class ContextUtil {

	/**
	 * withInitial creates a fresh map the first time a thread reads it, including the first read
	 * after remove().
	 */
	private static final ThreadLocal<Map<String, String>> CONTEXT = ThreadLocal.withInitial(HashMap::new);

	/**
	 * 请求ID，首次使用时生成
	 * @return
	 */
	public static String getId() {
		// The ID is 32 hex characters, a UUID's 36 minus its 4 dashes, and stays the same for this
		// thread until cleanAll removes the map.
		return CONTEXT.get().computeIfAbsent("id", key -> UUID.randomUUID().toString().replace("-", ""));
	}

	public static String getCurrentAccount() {
		return CONTEXT.get().get("account");
	}

	public static void setCurrentAccount(String account) {
		CONTEXT.get().put("account", account);
	}

	public static String getCurrentClientId() {
		return CONTEXT.get().get("clientId");
	}

	public static void setCurrentClientId(String clientId) {
		CONTEXT.get().put("clientId", clientId);
	}

	public static void setCurrentAccessToken(String accessToken) {
		CONTEXT.get().put("accessToken", accessToken);
	}

	/**
	 * 清除当前线程的上下文
	 */
	public static void cleanAll() {
		CONTEXT.remove();
	}

}
