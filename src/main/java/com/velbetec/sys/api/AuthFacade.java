/*
 * Contract for account-and-password authentication and for fetching a user's role and permission
 * strings by id or account.
 */
package com.velbetec.sys.api;

import com.velbetec.sys.model.UserModel;

import java.util.Set;

/**
 * 对外提供的认证授权接口
 */
public interface AuthFacade {

	Set<String> findRolesByUserIdOrAccount(String userIdOrAccount);

	Set<String> findPermsByUserIdOrAccount(String userIdOrAccount);

	/**
	 * 账号密码认证，返回用户信息
	 */
	UserModel getAuth(String account, String password);
}
