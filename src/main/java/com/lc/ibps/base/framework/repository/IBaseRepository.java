package com.lc.ibps.base.framework.repository;

/**
 * 数据存储的根接口。
 */
public interface IBaseRepository {
}
