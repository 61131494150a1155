package com.lc.ibps.api.base.id;

/**
 * ID生成器。
 */
public interface IdGenerator {

	/**
	 * 生成一个新的主键。
	 * 
	 * @return 主键
	 */
	String getId();
}
