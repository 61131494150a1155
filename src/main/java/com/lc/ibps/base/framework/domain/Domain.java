package com.lc.ibps.base.framework.domain;

import com.lc.ibps.base.framework.persistence.entity.PO;

import java.io.Serializable;

/**
 * 领域对象。
 * 
 */
public interface Domain<PK extends Serializable, P extends PO<PK>> {
	
	/**
	 * 缓存状态
	 * @return
	 */
	default boolean isCacheOpenning() {
		// Off by default, so evict and caching do nothing unless a subclass returns true.
		return false;
	}
	
	
	/**
	 * 获取主键。
	 * 
	 * @return 主键
	 */
	PK getId();

	/**
	 * 获取实体对象。
	 * 
	 * @return
	 */
	P getData();

	/**
	 * 设置实体。
	 * <pre>
	 * 
	 * </pre>
	 * @param data
	 */
	void setData(P data);

	/**
	 * 保存领域对象。
	 */
	void save();
	
	/**
	 * 创建领域对象。
	 */
	void create();
	
	/**
	 * 更新领域对象。
	 */
	void update();

	/**
	 * 删除实例领域对象。
	 * 
	 */
	void delete();

	/**
	 * 按id进行删除
	 * 
	 * @param id
	 */
	void delete(PK id);

	/**
	 * 批量删除领域对象。
	 * 
	 * @param ids
	 *            ID组。
	 */
	void deleteByIds(@SuppressWarnings("unchecked") PK... ids);

}
