/*
 * Checks a login password by encrypting the submitted characters through EncryptUtil, using the
 * submitted principal (the user name) as salt, and comparing the result with the stored
 * credential.
 */
package com.velbetec.auth;

import com.velbetec.util.EncryptUtil;

import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.credential.SimpleCredentialsMatcher;

public class CustomCredentialsMatcher extends SimpleCredentialsMatcher {

	// 重写doCredentialsMatch
	@Override
	public boolean doCredentialsMatch(AuthenticationToken token,
			AuthenticationInfo info) {
		// The cast to char[] requires a token, such as UsernamePasswordToken, that holds its
		// password as characters.
		String salt = token.getPrincipal().toString();
		// 以用户名为盐对输入的密码加密
		Object tokenCredentials = EncryptUtil.encrypt(String.copyValueOf((char[]) token.getCredentials()), salt);
		// 获取数据库存储的密码
		Object accountCredentials = getCredentials(info);

		// 进行密码比对
		return equals(tokenCredentials, accountCredentials);
	}
}
