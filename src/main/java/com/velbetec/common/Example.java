/*
 * Starts a Spring context from applicationContext.xml, fetches AuthFacade, authenticates one
 * account and prints the returned user as JSON followed by its roles and permissions. The context
 * is closed in a finally block even if a call throws.
 */
package com.velbetec.common;

import com.velbetec.sys.api.AuthFacade;
import com.velbetec.sys.model.UserModel;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * 示例：用项目自己的 Spring 配置启动，调用几个对外接口并打印返回值。
 */
public class Example {

	public static void main(String[] args) {
		ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext("applicationContext.xml");
		try {
			AuthFacade authFacade = ctx.getBean(AuthFacade.class);
			UserModel admin = authFacade.getAuth("admin", "111111");
			System.out.println("getAuth(admin) = " + JsonMapper.getInstance().toJson(admin));
			// The user's id is passed to the lookups that accept either an id or an account.
			System.out.println("roles of admin = " + authFacade.findRolesByUserIdOrAccount(admin.getId()));
			System.out.println("permissions of admin = " + authFacade.findPermsByUserIdOrAccount(admin.getId()));
		} finally {
			ctx.close();
		}
	}
}
