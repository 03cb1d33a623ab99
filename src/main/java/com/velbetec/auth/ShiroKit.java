/*
 * Static helpers around Shiro: salted MD5 hex hashing, a narrow emptiness test, clearing the
 * current subject's cached authentication or authorization in the first configured realm, and a
 * role check that reads the logged-in UserModel from the HTTP session and asks the user service
 * for its role codes.
 */
package com.velbetec.auth;

import com.velbetec.core.spring.ApplicationContextSpring;
import com.velbetec.sys.model.UserModel;
import com.velbetec.sys.service.UserService;

import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.crypto.hash.Md5Hash;
import org.apache.shiro.mgt.RealmSecurityManager;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class ShiroKit {

	/**
	 * md5加密
	 * 
	 * @param password
	 * @param salt
	 * @return
	 */
	public static String md5(String password, String salt) {
		return new Md5Hash(password, salt).toHex();
	}

	/**
	 * 检查对象是否为空
	 * 
	 * @param obj
	 * @return
	 */
	public static boolean isEmpty(Object obj) {
		// Only strings, Integers and null count: "" gives true and Integer 0 gives true, but Long
		// 0L, an empty list or " " give false.
		if (obj instanceof String) {
			return "".equals(obj);
		} else if (obj instanceof Integer) {
			return (Integer) obj == 0;
		} else if (obj == null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 清理授权缓存
	 */
	public static void clearAuthrizeCache() {
		RealmSecurityManager securityManager = (RealmSecurityManager) SecurityUtils.getSecurityManager();
		// Takes the first realm in the security manager and casts it, so DdchRealm must be
		// configured first or a ClassCastException follows.
		DdchRealm userRealm = (DdchRealm)securityManager.getRealms().iterator().next();
		// Clears the entry for the subject on the current thread only; other users keep their
		// cached authorization.
		userRealm.clearCachedAuthorizationInfo(SecurityUtils.getSubject().getPrincipals());
		System.out.println("clearAuthorize==");
	}
	/**
	 * 清理认证缓存
	 */
	public static void clearAuthenticCache() {
		RealmSecurityManager securityManager = (RealmSecurityManager) SecurityUtils.getSecurityManager();
		DdchRealm userRealm = (DdchRealm)securityManager.getRealms().iterator().next();
		userRealm.clearCachedAuthenticationInfo(SecurityUtils.getSubject().getPrincipals());
	}
	/**
	 * 判断当前角色是否有某角色
	 * @param roleCode
	 * @return
	 */
	public static boolean hasRole(String roleCode) {
		// Needs a request bound to the thread by Spring; called outside a web request, the
		// attributes are null.
		ServletRequestAttributes attr = (ServletRequestAttributes) RequestContextHolder
				.getRequestAttributes();
		HttpServletRequest request = attr.getRequest();
		HttpSession session = request.getSession();
		// The session attribute "current_user" must already hold the logged-in UserModel,
		// otherwise reading its id fails.
		UserModel um = (UserModel) session.getAttribute("current_user");
		UserService userService = ApplicationContextSpring
				.getBean("userService");
		// Queries the user service on each call instead of Shiro's cached authorization, so role
		// changes are seen at once.
		Set<String> roles = userService.findUserRoleCodes(um.getId());
		return roles != null && roles.contains(roleCode);
		
	}
}
