/*
 * Listens for context refresh events and, for the root context only, collects each method marked
 * PostInitialize on singletons already created, sorts them by order and invokes them one by one.
 * Invocation pairs a bean with its method and decides whether to call through the proxy or on the
 * proxied object.
 */
package com.velbetec.core.spring.postInit;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.springframework.aop.framework.AopProxyUtils;
import org.springframework.aop.support.AopUtils;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.util.ClassUtils;
import org.springframework.util.ReflectionUtils;

/**
 * 根容器刷新完成后，按order从小到大调用单例Bean中标注@PostInitialize的方法
 */
public class PostInitializeProcessor implements ApplicationListener<ContextRefreshedEvent> {

	@Override
	public void onApplicationEvent(ContextRefreshedEvent event) {
		ApplicationContext context = event.getApplicationContext();
		// 子容器的刷新事件也会传到根容器，只处理根容器自己的
		if (context.getParent() != null) {
			return;
		}
		ConfigurableListableBeanFactory beanFactory = ((ConfigurableApplicationContext) context).getBeanFactory();
		List<Invocation> invocations = new ArrayList<Invocation>();
		for (String name : beanFactory.getSingletonNames()) {
			// Only already-registered singleton instances are scanned; names with no instance are
			// skipped.
			Object bean = beanFactory.getSingleton(name);
			if (bean == null) {
				continue;
			}
			// The annotation is looked up on the user class behind AOP proxies and generated
			// subclasses, whose overriding methods would not carry it; getUniqueDeclaredMethods
			// also covers inherited methods.
			Class<?> userClass = ClassUtils.getUserClass(AopUtils.getTargetClass(bean));
			for (Method method : ReflectionUtils.getUniqueDeclaredMethods(userClass)) {
				PostInitialize pi = method.getAnnotation(PostInitialize.class);
				if (pi != null) {
					invocations.add(new Invocation(bean, method, pi.order()));
				}
			}
		}
		// Collections.sort is stable, so equal orders run in scan order.
		Collections.sort(invocations, new Comparator<Invocation>() {
			@Override
			public int compare(Invocation a, Invocation b) {
				return Integer.compare(a.order, b.order);
			}
		});
		// An exception from one method propagates out of the listener and the remaining methods
		// are not called.
		for (Invocation inv : invocations) {
			inv.invoke();
		}
	}

	/**
	 * One scheduled call: the bean as registered, the annotated method and its order.
	 */
	private static class Invocation {
		final Object bean;
		final Method method;
		final int order;

		Invocation(Object bean, Method method, int order) {
			this.bean = bean;
			this.method = method;
			this.order = order;
		}

		void invoke() {
			Object target = bean;
			// 代理上调不到的方法（JDK代理、私有或final方法）在被代理对象上调用
			if (AopUtils.isAopProxy(bean) && (AopUtils.isJdkDynamicProxy(bean)
					|| Modifier.isPrivate(method.getModifiers()) || Modifier.isFinal(method.getModifiers()))) {
				Object singletonTarget = AopProxyUtils.getSingletonTarget(bean);
				// When the proxy has no fixed single target, the call stays on the proxy.
				if (singletonTarget != null) {
					target = singletonTarget;
				}
			}
			// makeAccessible allows private and package-private methods; invokeMethod passes no
			// arguments and rethrows failures unchecked.
			ReflectionUtils.makeAccessible(method);
			ReflectionUtils.invokeMethod(method, target);
		}
	}
}
