package com.lc.ibps.api.base.page;

/**
 * 分页信息，由调用方传入，交给DAO读取。
 */
public interface Page {
}
