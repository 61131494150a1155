/*
 * Tree entity: its id, parent id and depth place a node, and addSub attaches a child.
 */
package com.lc.ibps.base.framework.persistence.entity;

import java.io.Serializable;

/**
 * 树形实体，T为子节点类型。
 */
public interface TreeType<T> {

	Serializable getId();

	Serializable getParentId();

	Integer getDepth();

	void addSub(T sub);
}
