/*
 * Keeps the ApplicationContext in a static field so code outside Spring can look up beans. It
 * works only after Spring has created this class as a bean and called setApplicationContext.
 */
package com.velbetec.util;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 以静态变量保存Spring ApplicationContext，可在任何地方取得Bean
 */
public class SpringContextHolder implements ApplicationContextAware {

	private static ApplicationContext applicationContext;

	@Override
	public void setApplicationContext(ApplicationContext context) throws BeansException {
		// The field is static, so a later context, such as one from another test, replaces the
		// earlier one for every caller.
		applicationContext = context;
	}

	public static ApplicationContext getApplicationContext() {
		// Fails fast with a clear message instead of a NullPointerException when no context has
		// been injected yet.
		if (applicationContext == null) {
			throw new IllegalStateException("applicationContext未注入，请在Spring配置中定义SpringContextHolder");
		}
		return applicationContext;
	}

	public static <T> T getBean(Class<T> requiredType) {
		return getApplicationContext().getBean(requiredType);
	}

	@SuppressWarnings("unchecked")
	public static <T> T getBean(String name) {
		// The cast is unchecked, so a wrong type shows up as a ClassCastException at the caller's
		// assignment, not here.
		return (T) getApplicationContext().getBean(name);
	}
}
