/*
 * Reads the current Shiro subject's principal and returns it only when it is a UserModel, so any
 * other principal type also yields null; BaseDaoImpl uses this to stamp the creating user.
 */
package com.velbetec.auth;

import com.velbetec.sys.model.UserModel;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.UnavailableSecurityManagerException;

/**
 * 当前登录用户
 */
public class AuthUser {

	/**
	 * 当前Shiro登录用户；未登录或没有SecurityManager（如启动时）返回null
	 */
	public static UserModel getCurrentUser() {
		try {
			Object principal = SecurityUtils.getSubject().getPrincipal();
			return principal instanceof UserModel ? (UserModel) principal : null;
		} catch (UnavailableSecurityManagerException e) {
			return null;
		}
	}
}
