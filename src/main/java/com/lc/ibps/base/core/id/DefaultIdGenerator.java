/*
 * Hands out numeric string ids that rise strictly within one process, and synchronized keeps
 * concurrent callers from getting the same value.
 */
package com.lc.ibps.base.core.id;

import com.lc.ibps.api.base.id.IdGenerator;

/**
 * <pre> 
 * 描述：默认ID生成器：当前毫秒数左移12位，同一毫秒内再取时加一；
 * 在本进程内唯一且递增。程序把它注册为Bean。
 * </pre>
 */
public class DefaultIdGenerator implements IdGenerator {

	private long last = 0;

	@Override
	public synchronized String getId() {
		long next = System.currentTimeMillis() << 12;
		// Example: at millisecond 1000 the base is 4096000, and a second call in that millisecond
		// gets 4096001; a clock that steps back still yields last+1.
		if (next <= last) {
			next = last + 1;
		}
		last = next;
		return String.valueOf(next);
	}
}
