package com.lc.ibps.base.framework.persistence.dao;

/**
 * Write contract that AbstractDomain calls. PK is the key type and P the persistent object type.
 */
public interface IDao<PK, P> {

	void create(P entity);

	void update(P entity);

	/**
	 * Takes the key, not the entity.
	 */
	void delete(PK id);
}
