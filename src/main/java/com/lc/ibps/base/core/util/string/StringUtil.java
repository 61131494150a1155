/*
 * Thin wrappers over Hutool StrUtil.
 */
package com.lc.ibps.base.core.util.string;

import cn.hutool.core.util.StrUtil;

/**
 * 字符串工具。
 */
public class StringUtil {

	/**
	 * Whitespace-only strings count as blank, so "  " gives false.
	 */
	public static boolean isNotBlank(String str) {
		return StrUtil.isNotBlank(str);
	}

	/**
	 * Only null and "" are empty; "  " is not.
	 */
	public static boolean isEmpty(String str) {
		return StrUtil.isEmpty(str);
	}
}
