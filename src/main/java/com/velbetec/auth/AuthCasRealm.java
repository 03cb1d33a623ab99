/*
 * Extends Shiro's CAS realm so that, once the parent has checked the CAS ticket, the returned user
 * name is looked up through the user service and a UserModel becomes the subject's principal.
 * Authorization then loads role codes and permission strings for that model's id. The
 * cache-clearing overrides rely on that principal type: the authentication entry is removed under
 * the model's account name. A static map from a principal name to its principal collection lets
 * clearAuthz clear the caches of one named user.
 */
package com.velbetec.auth;

import com.velbetec.core.spring.ApplicationContextSpring;
import com.velbetec.sys.entity.User;
import com.velbetec.sys.model.UserModel;
import com.velbetec.sys.service.LogService;
import com.velbetec.sys.service.UserService;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.cache.Cache;
import org.apache.shiro.cas.CasRealm;
import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.subject.SimplePrincipalCollection;
import org.apache.shiro.util.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class AuthCasRealm extends CasRealm {
	Logger logger = LoggerFactory.getLogger(getClass());
	/**
	 * Static, so it is shared by every instance of this realm; clearAuthz looks entries up here by
	 * key.
	 */
	public static Map<String, PrincipalCollection> principalCollection = new HashMap<String, PrincipalCollection>();
	@Autowired
	UserService userService;
	@Autowired
	LogService logService;

	@Override
	protected AuthenticationInfo doGetAuthenticationInfo(
			AuthenticationToken token) throws AuthenticationException {
		// The parent validates the token and returns info whose first principal is the user name
		// as a string; that is why the cast at the next step holds.
		SimpleAuthenticationInfo authInfo = (SimpleAuthenticationInfo) super
				.doGetAuthenticationInfo(token);
		String userName = (String) authInfo.getPrincipals().iterator().next();
		logger.info("{}登录", userName);
		User user = null;
		try {
			user = userService.findByAccount(userName);
		} catch (Exception e) {
			e.printStackTrace();
			throw new AuthenticationException(e);
		}

		// The CAS user name becomes a UserModel principal under this realm's name, which both
		// clear-cache overrides and doGetAuthorizationInfo expect.
		UserModel usermodel = User.convertToUserModel(user);
		PrincipalCollection principals = new SimplePrincipalCollection(
				usermodel, getName());

		// The parent's credentials are kept, so only the principals change.
		return new SimpleAuthenticationInfo(principals,
				authInfo.getCredentials());
	}

	@Override
	protected AuthorizationInfo doGetAuthorizationInfo(
			PrincipalCollection principals) {
		SimpleAuthorizationInfo info = new SimpleAuthorizationInfo();
		// Reads the principal from the subject bound to the current thread, not from the
		// principals argument, so a subject must be bound when Shiro asks for authorization.
		UserModel user = (UserModel) SecurityUtils.getSubject().getPrincipals()
				.getPrimaryPrincipal();
		Set<String> roles = userService.findUserRoleCodes(user.getId());
		info.addRoles(roles);
		Set<String> permissions = userService.findUserResPermissons(user
				.getId());
		info.addStringPermissions(permissions);
		logger.info("==> refresh permissions:" + permissions.toString());
		return info;
		
	}

	/**
	 * Fetches the bean from the Spring context each call rather than returning the injected field.
	 */
	public UserService getUserService() {
		return ApplicationContextSpring.getBean("userService");
	}

	@Override
	protected void clearCachedAuthenticationInfo(PrincipalCollection principals) {
		// A null or empty collection leaves the cache untouched.
		if (!CollectionUtils.isEmpty(principals)) {
			Cache<Object, AuthenticationInfo> cache = getAuthenticationCache();
			if (cache != null) {
				// The default cache key is this realm's primary principal, which is the UserModel
				// built at login; the entry is then removed under its account name.
				UserModel user = (UserModel)getAuthenticationCacheKey(principals);
				String key = user.getAccount();
				cache.remove(key);
			}
		}
	}

	@Override
	protected void clearCachedAuthorizationInfo(PrincipalCollection principals) {
		if (principals == null) {
			return;
		}
		Cache<Object, AuthorizationInfo> cache = getAuthorizationCache();
		if (cache != null) {
			Object key = getAuthorizationCacheKey(principals);
			cache.remove(key);
		}
	}

	@Override
	protected void clearCache(PrincipalCollection principals) {
		// Shiro's parent implementation calls both clearCachedAuthenticationInfo and
		// clearCachedAuthorizationInfo, so both overrides above run.
		super.clearCache(principals);
	}

	public void clearAuthz(String principal) {
		// Scans every key and compares for equality, so at most one entry matches; a name not in
		// the map clears nothing.
		for (String key:principalCollection.keySet()) {
			if (key.equals(principal)) {
				System.out.println("key:"+key+"value:"+principalCollection.get(key));
				clearCache(principalCollection.get(key));
			}
		}
	}


	public void clearAllCachedAuthenticationInfo() {
		// Uses the cache without a null check, so authentication caching must be enabled.
		getAuthenticationCache().clear();
	}


	/**
	 * Clears only the authentication cache; cached authorization info stays.
	 */
	public void clearAllCache() {
		clearAllCachedAuthenticationInfo();

	}

	/**
	 * 认证信息
	 */
	public class Principal implements Serializable {

		private static final long serialVersionUID = 1L;

		private String id;
		private String loginName;
		private String name;

		/**
		 * Created lazily by getCacheMap on first call, so a fresh Principal holds no map.
		 */
		private Map<String, Object> cacheMap;

		/**
		 * Copies id, account (as loginName) and username from the entity at construction; later
		 * changes to the User are not seen.
		 */
		public Principal(User user) {
			this.id = user.getId();
			this.loginName = user.getAccount();
			this.name = user.getUsername();
		}

		public String getId() {
			return id;
		}

		public String getLoginName() {
			return loginName;
		}

		public String getName() {
			return name;
		}

		public Map<String, Object> getCacheMap() {
			if (cacheMap == null) {
				cacheMap = new HashMap<>();
			}
			return cacheMap;
		}
	}
}
