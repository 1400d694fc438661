/*
 * Picks the client IP from proxy headers before falling back to the socket address.
 */
package com.lc.ibps.cloud.utils;

import com.lc.ibps.base.core.util.string.StringUtil;

import javax.servlet.http.HttpServletRequest;

public class RequestUtil {

	/**
	 * 客户端IP：X-Forwarded-For 的第一个地址，其次 X-Real-IP，最后远程地址
	 * @param request
	 * @return
	 */
	public static String getIpAddr(HttpServletRequest request) {
		String forwardedFor = request.getHeader("X-Forwarded-For");
		if (StringUtil.isNotBlank(forwardedFor)) {
			return forwardedFor.split(",")[0].trim();
		}
		String realIp = request.getHeader("X-Real-IP");
		return StringUtil.isNotBlank(realIp) ? realIp : request.getRemoteAddr();
	}

}
