/*
 * Hashes a password with md5, salted by the given value, by delegating to ShiroKit.
 */
package com.velbetec.util;

import com.velbetec.auth.ShiroKit;

/**
 * 密码加密工具类
 */
public class EncryptUtil {

	/**
	 * 以salt（账号）为盐对密码做md5
	 */
	public static String encrypt(String password, String salt) {
		return ShiroKit.md5(password, salt);
	}
}
