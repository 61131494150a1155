/*
 * Read-only data-access contract for records of type P keyed by PK. It covers lookups by id,
 * counts, and list queries selected by a named SQL key, a free-form parameter object, a Page for
 * paging, or a QueryFilter.
 */
package com.lc.ibps.base.framework.persistence.dao;

import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;

import java.util.List;

public interface IQueryDao<PK, P> {

	// 通过ID查询
	P get(PK id);

	P getLast();

	P getByKey(String sqlKey);

	P getByKey(String sqlKey, Object params);

	// 计数查询
	Integer countAll();

	Integer count(Object params);

	Integer countByKey(String sqlKey, Object params);

	// 查询所有
	List<P> findAll();

	List<P> find();

	// 根据查询条件查询
	List<P> findAllIds(Object params);

	// 根据查询条件查询
	List<P> findAll(Object params);

	// 根据查询条件及分页信息分页查询
	List<P> findPaged(Page page);

	/**
	 * AbstractRepository reads only getId from each returned P when caching is on, then reloads
	 * the full record through its cached get.
	 */
	List<P> findIdsPaged(Object params, Page page);

	List<P> findPaged(Object params, Page page);
	
	List<P> findByIds(List<PK> ids);
	
	List<P> findByKey(String sqlKey);

	List<P> findByKey(String sqlKey, Object params);

	List<P> findByKey(String sqlKey, Object params, Page page);

	List<P> query(String sqlKey);

	List<P> query(String sqlKey, Object params);

	List<P> query(String sqlKey, Object params, Page page);
	
	/**
	 * Used the same id-only way by AbstractRepository.query when caching is on.
	 */
	List<P> queryIdsByQueryFilter(QueryFilter queryFilter);

	List<P> queryByQueryFilter(QueryFilter queryFilter);

	List<P> queryByQueryFilter(String sqlKey, QueryFilter queryFilter);

	// 查询所有
	List<P> queryAll();

	List<P> query(Object params);

	List<P> query(Object params, Page page);
}
