package com.lc.ibps.api.base.query;

/**
 * 查询条件，由调用方传入，交给DAO读取。
 */
public interface QueryFilter {
}
