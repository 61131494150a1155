package com.lc.ibps.base.framework.repository;

import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.framework.domain.Domain;
import com.lc.ibps.base.framework.persistence.entity.PO;

import java.io.Serializable;
import java.util.List;

/**
 * <pre> 
 * 描述：数据存储统一接口
 * 提供快速创建Domain对象的方法，
 * 以及基于PO的计数与查询方法。
 * </pre>
 */
public interface IRepository<PK extends Serializable, P extends PO<PK>, D extends Domain<PK, P>> extends IBaseRepository {
	/**
	 * 取得是否缓存该类的数据
	 * @return
	 */
	default boolean isCacheOpenning() {
		// Caching is off unless an implementation overrides this. When it is on,
		// AbstractRepository's get, findPaged and query read through the cache region and load
		// rows by id one at a time.
		return false;
	}
	/**
	 * 根据ID取得对应的Domain
	 * @param pk
	 * @return
	 */
	public D load(PK pk);
	
	/**
	 * 创建Domain的实例(业务实体)
	 * @return
	 */
	D newInstance();
	
	/**
	 * 根据P对象，创建Domain实例(业务实体)
	 * @param po
	 * @return
	 */
	public D newInstance(P po);

	/**
	 * 计数
	 * @return
	 */
	public Integer countAll() ;

	/**
	 * 根据ID集合查询对应的P数据
	 * @param ids
	 * @return
	 */
	List<P> findByIds(List<PK> ids);
	
	/**
	 * 根据ID取得对应的P对象
	 * @param id
	 * @return
	 */
	public P get(PK id);
	
	/**
	 * 取得所有的实体List
	 * @return
	 */
	public List<P> findAll();
	
	/**
	 * 分页取得实体
	 * @param page
	 * @return
	 */
	public List<P> findPaged(Page page);
	
	/**
	 * 查询所有，所有数据都会转为POJO对象返回
	 * @return List<POJO>
	 */
	public List<P> queryAll();
	
	/**
	 * 查询
	 * @param queryFilter
	 * @return
	 */
	public List<P> query(QueryFilter queryFilter);
	
	/**
	 * 查询实体List
	 * @return
	 */
	public List<P> find();
}
