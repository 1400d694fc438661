/*
 * Masks the middle four digits of an eleven-digit number.
 */
package com.lc.ibps.base.core.util.string;

public class StringFormater {

	/**
	 * 手机号脱敏：13800138000 -> 138****8000，其他值原样返回
	 * @param mobile
	 * @return
	 */
	public static String desensitizMobile(String mobile) {
		// Anything that is not exactly eleven digits is returned unchanged, such as a number with
		// a leading + or one of ten digits.
		if (mobile == null || !mobile.matches("\\d{11}")) {
			return mobile;
		}
		return mobile.substring(0, 3) + "****" + mobile.substring(7);
	}

}
