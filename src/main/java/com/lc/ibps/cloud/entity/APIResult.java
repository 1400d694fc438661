/*
 * Generic JSON envelope used for the authentication server's answers and for the filters'
 * refusals: a numeric state from StateEnum, a cause, typed data and free-form variables.
 */
package com.lc.ibps.cloud.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.util.JacksonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 接口返回结果
 */
public class APIResult<T> {

	private int state;
	private String cause;
	private T data;
	/**
	 * Starts empty rather than null, but setVariables may store null, which getVariable tolerates.
	 */
	private Map<String, Object> variables = new HashMap<String, Object>();

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getCause() {
		return cause;
	}

	public void setCause(String cause) {
		this.cause = cause;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	public Map<String, Object> getVariables() {
		return variables;
	}

	public void setVariables(Map<String, Object> variables) {
		this.variables = variables;
	}

	public Object getVariable(String key) {
		return variables == null ? null : variables.get(key);
	}

	@JsonIgnore
	public boolean isSuccess() {
		return StateEnum.SUCCESS.getCode() == state;
	}

	public String toJsonString() {
		return JacksonUtil.toJsonString(this);
	}

	@Override
	public String toString() {
		// toString serializes the result, so logging one can throw BaseException if Jackson fails.
		return toJsonString();
	}

}
