/*
 * Keeps the Spring context in a static field once Spring passes it in, so static code can fetch
 * beans by type without holding a context itself.
 */
package com.lc.ibps.base.core.util;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * <pre> 
 * 描述：持有程序的Spring上下文，按类型取得Bean。程序须把它注册为Bean。
 * </pre>
 */
public class AppUtil implements ApplicationContextAware {

	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		context = applicationContext;
	}

	public static <T> T getBean(Class<T> beanClass) {
		// context stays null until Spring calls setApplicationContext, so an earlier call throws
		// NullPointerException; Spring throws if no bean, or more than one, matches the type.
		return context.getBean(beanClass);
	}
}
