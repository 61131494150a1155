/*
 * Null checks that also count the empty string as empty.
 */
package com.lc.ibps.base.core.util;

/**
 * 对象判空工具。
 */
public class BeanUtils {

	/**
	 * null或空字符串为空。
	 */
	public static boolean isEmpty(Object o) {
		// Only "" counts; a blank string such as " " is not empty.
		return o == null || "".equals(o);
	}

	public static boolean isNotEmpty(Object o) {
		return !isEmpty(o);
	}
}
