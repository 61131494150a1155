/*
 * String-keyed parameter map handed to query DAO methods.
 */
package com.lc.ibps.base.framework.helper;

import java.util.HashMap;

/**
 * 查询参数表，作为IQueryDao的params传入。
 */
public class MapBuilder extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;
}
