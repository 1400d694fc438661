/*
 * LogFilter calls clean() in a finally block after each request it filters.
 */
package com.lc.ibps.base.framework.service;

/**
 * 请求结束时的清理
 */
public interface ICleanService {

	void clean();

}
