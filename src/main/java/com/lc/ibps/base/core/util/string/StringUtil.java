/*
 * Blank checks through Spring's StringUtils.hasText: null, empty and whitespace-only strings all
 * count as blank.
 */
package com.lc.ibps.base.core.util.string;

import org.springframework.util.StringUtils;

public class StringUtil {

	public static boolean isBlank(String str) {
		return !StringUtils.hasText(str);
	}

	public static boolean isNotBlank(String str) {
		return StringUtils.hasText(str);
	}

}
