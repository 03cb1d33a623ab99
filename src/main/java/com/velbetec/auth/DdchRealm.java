/*
 * Authenticates account-and-password logins: the account from a UsernamePasswordToken is looked
 * up, wrapped as a UserModel principal, and paired with the stored password for the configured
 * credentials matcher to compare. Authorization loads role codes and permission strings for that
 * principal's id. The two protected cache-clearing methods are reachable from ShiroKit because
 * both share a package, and they remove entries keyed by account name or by the principal
 * collection.
 */
package com.velbetec.auth;

import com.velbetec.sys.entity.User;
import com.velbetec.sys.model.UserModel;
import com.velbetec.sys.service.UserService;

import java.util.Set;

import javax.annotation.Resource;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.cache.Cache;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.subject.SimplePrincipalCollection;
import org.apache.shiro.util.CollectionUtils;

public class DdchRealm extends AuthorizingRealm {
	@Resource
	UserService userService;

	@Override
	protected AuthorizationInfo doGetAuthorizationInfo(
			PrincipalCollection principals) {
		// The primary principal is the UserModel built in doGetAuthenticationInfo below, so the
		// cast depends on this realm having authenticated the subject.
		UserModel user = (UserModel) principals.getPrimaryPrincipal();
		String userId = user.getId();
		SimpleAuthorizationInfo info = new SimpleAuthorizationInfo();
		Set<String> roleCodes = userService.findUserRoleCodes(userId);
		for (String s:roleCodes) {
		}
		Set<String> permissions = userService.findUserResPermissons(userId);
		for (String s : permissions) {
		}
		// The sets replace any roles or permissions already on the info object.
		info.setRoles(roleCodes);
		info.setStringPermissions(permissions);
		return info;
	}

	@Override
	protected AuthenticationInfo doGetAuthenticationInfo(
			AuthenticationToken token) throws AuthenticationException {
		// Only UsernamePasswordToken is accepted; another token type fails with
		// ClassCastException.
		UsernamePasswordToken upt = (UsernamePasswordToken) token;
		String account = (String) upt.getPrincipal();

		User user = null;
		try {
			user = userService.findByAccount(account);
		} catch (Exception e) {
			e.printStackTrace();
			throw new AuthenticationException(e);
		}

		UserModel usermodel = User.convertToUserModel(user);
		PrincipalCollection principalCollection = new SimplePrincipalCollection(
				usermodel, getName());
		System.out.println("realm authenticate===");
		// Returning null tells Shiro no account matched, so the login fails.
		if (usermodel != null) {
			// The stored password is the credential the configured matcher compares the submitted
			// one with.
			return new SimpleAuthenticationInfo(principalCollection,
					user.getPassword());
		}
		return null;

	}

	/**
	 * Same package as ShiroKit, so clearAuthenticCache can call this protected method directly.
	 */
	protected void clearCachedAuthenticationInfo(PrincipalCollection principals) {
		if (!CollectionUtils.isEmpty(principals)) {
			Cache<Object, AuthenticationInfo> cache = getAuthenticationCache();
			if (cache != null) {
				// The default key is the UserModel principal; its account name is the key removed.
				UserModel user = (UserModel)getAuthenticationCacheKey(principals);
				String key = user.getAccount();
				cache.remove(key);
			}
		}
	}

	protected void clearCachedAuthorizationInfo(PrincipalCollection principals) {
		if (principals == null) {
			return;
		}
		Cache<Object, AuthorizationInfo> cache = getAuthorizationCache();
		if (cache != null) {
			// With Shiro's default key this is the principal collection itself.
			Object key = getAuthorizationCacheKey(principals);
			cache.remove(key);
		}
	}
}
