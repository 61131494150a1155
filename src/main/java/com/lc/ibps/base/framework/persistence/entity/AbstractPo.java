/*
 * Base persistent object that keeps its key in one field; id stays null until setId is called.
 */
package com.lc.ibps.base.framework.persistence.entity;

/**
 * 持久化对象的基类，持有主键。
 */
public abstract class AbstractPo<PK> implements PO<PK> {

	private PK id;

	@Override
	public PK getId() {
		return id;
	}

	public void setId(PK id) {
		this.id = id;
	}
}
