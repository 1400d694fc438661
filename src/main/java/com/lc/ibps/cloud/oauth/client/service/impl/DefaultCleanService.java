/*
 * Clears both the thread's ContextUtil map and the SLF4J MDC, so neither carries values into the
 * thread's next request.
 */
package com.lc.ibps.cloud.oauth.client.service.impl;

import com.lc.ibps.base.framework.service.ICleanService;
import com.lc.ibps.base.web.context.ContextUtil;

import org.slf4j.MDC;

public class DefaultCleanService implements ICleanService {

	@Override
	public void clean() {
		ContextUtil.cleanAll();
		MDC.clear();
	}

}
