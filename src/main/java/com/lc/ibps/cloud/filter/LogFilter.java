/*
 * Logs each request it filters with a start line and a status line, tagged by a request ID placed
 * in the MDC, then runs the clean service. The clean service drops the thread-bound context before
 * the thread serves another request.
 */
package com.lc.ibps.cloud.filter;

import com.lc.ibps.base.core.util.LogUtil;
import com.lc.ibps.base.framework.service.ICleanService;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.cloud.utils.RequestUtil;

import java.io.IOException;
import java.util.Collections;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 请求日志，请求结束时清理上下文
 */
public class LogFilter implements Filter {

	private static final Logger logger = LoggerFactory.getLogger(LogFilter.class);

	@Autowired
	private ICleanService cleanService;

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		try {
			// getId creates the ID on first use on this thread, so later reads through ContextUtil
			// return the same value that appears in these log lines.
			LogUtil.setMDC(Collections.singletonMap("requestId", ContextUtil.getId()));
			logger.info("request {} {} from {}.", httpRequest.getMethod(), httpRequest.getRequestURI(), RequestUtil.getIpAddr(httpRequest));
			chain.doFilter(request, response);
			// This line is skipped when the chain throws, so a failed request has a start line but
			// no status line.
			logger.info("response status {}.", ((HttpServletResponse) response).getStatus());
		} finally {
			// Runs in finally so the context is cleared even when an exception is thrown; without
			// it, a reused thread would keep the previous account and request ID.
			cleanService.clean();
		}
	}

}
