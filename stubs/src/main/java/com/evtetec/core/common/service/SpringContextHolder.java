/* Stand-in for the platform's bean lookup com.evtetec.core.common.service.SpringContextHolder (the platform is not here).
 * A bean of the root context (found by the component scan) that keeps the context for static lookups. */
package com.evtetec.core.common.service;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class SpringContextHolder implements ApplicationContextAware {

	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		context = applicationContext;
	}

	public static <T> T getBean(Class<T> type) {
		return context.getBean(type);
	}
}
