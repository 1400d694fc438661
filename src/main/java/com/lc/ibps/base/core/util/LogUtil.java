/*
 * Copies each map entry into the current thread's SLF4J MDC, replacing keys already there.
 */
package com.lc.ibps.base.core.util;

import java.util.Map;

import org.slf4j.MDC;

public class LogUtil {

	/**
	 * 放入日志上下文
	 * @param contextMap
	 */
	public static void setMDC(Map<String, String> contextMap) {
		contextMap.forEach(MDC::put);
	}

}
