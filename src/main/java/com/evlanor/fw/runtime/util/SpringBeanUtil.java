/*
 * Spring component that stores the application context it receives in a static field, so static
 * code can look up beans by name. getBean needs that context to have been set first.
 */
package com.evlanor.fw.runtime.util;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Root context의 Bean을 이름으로 찾는다.
 */
@Component
public class SpringBeanUtil implements ApplicationContextAware {
	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext ctx) throws BeansException {
		context = ctx;
	}

	public static ApplicationContext getContext() {
		return context;
	}

	public static Object getBean(String name) {
		return context.getBean(name);
	}
}
