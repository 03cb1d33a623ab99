/*
 * Runtime method marker read by PostInitializeProcessor, which invokes each marked method with no
 * arguments.
 */
package com.velbetec.core.spring.postInit;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注在Bean的方法上，Spring容器启动完成后按order从小到大调用
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PostInitialize {

	/**
	 * Ties keep the order in which the processor found the methods.
	 */
	int order() default 0;
}
