/*
 * Lists the result states carried in APIResult.state, each pairing a numeric code with default
 * text; only SUCCESS (200) makes APIResult.isSuccess true.
 */
package com.lc.ibps.api.base.constants;

/**
 * 返回状态
 */
public enum StateEnum {

	SUCCESS(200, "Success"),
	BAD_REQUEST(400, "Bad request"),
	ILLEGAL_REQUEST(401, "Illegal request"),
	ILLEGAL_TOKEN(4011, "Illegal access token"),
	ILLEGAL_LIMIT_STATE(4012, "Access limited"),
	ERROR(500, "Error");

	private final int code;
	private final String text;

	StateEnum(int code, String text) {
		this.code = code;
		this.text = text;
	}

	public int getCode() {
		return code;
	}

	public String getText() {
		return text;
	}

}
