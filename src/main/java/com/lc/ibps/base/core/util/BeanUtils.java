/*
 * Empty check through Spring's ObjectUtils; a string of spaces does not count as empty.
 */
package com.lc.ibps.base.core.util;

import org.springframework.util.ObjectUtils;

public class BeanUtils {

	/**
	 * null、空字符串、空数组、空集合或空Map
	 * @param o
	 * @return
	 */
	public static boolean isEmpty(Object o) {
		return ObjectUtils.isEmpty(o);
	}

}
