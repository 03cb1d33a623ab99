/*
 * Exercises local sign-in through Shiro, the roles and permissions a user gets directly or through
 * a group, the account-based password salt, CAS ticket and wechat-id sign-in, and the AuthFacade,
 * ShiroKit and UserUtil helpers. Each test builds its own users, roles and resources through the
 * services, then signs in and checks the current Shiro subject. roleWithRes ties each role to
 * exactly one fresh resource, so a single role yields both a role code and a permission to assert
 * on. Tests sign out before the next sign-in, and the shared admin/111111 account is only read,
 * never changed.
 */
package com.velbetec.auth;

import static org.junit.Assert.*;

import com.google.common.collect.Sets;
import com.velbetec.TestSupport;
import com.velbetec.sys.api.AuthFacade;
import com.velbetec.sys.dao.UserDao;
import com.velbetec.sys.entity.*;
import com.velbetec.sys.model.SysExecption;
import com.velbetec.sys.model.UserModel;
import com.velbetec.sys.service.*;
import com.velbetec.sys.utils.UserUtil;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.cas.CasToken;
import org.apache.shiro.subject.Subject;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.CacheManager;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class AuthTest extends TestSupport {

	@Autowired
	private UserService userService;
	@Autowired
	private RoleService roleService;
	@Autowired
	private GroupService groupService;
	@Autowired
	private ResService resService;
	@Autowired
	private AuthFacade authFacade;
	@Autowired
	private UserDao userDao;
	@Autowired
	private CacheManager cacheManager;
	@Autowired
	private AuthCasRealm authCasRealm;

	/**
	 * Goes through userService, not the DAO, and returns the saved user; its password field holds
	 * the stored value, which matcherSaltsWithTheAccount copies onto a second account.
	 */
	private User addUser(String account, String password) {
		User u = new User();
		u.setAccount(account);
		u.setPassword(password);
		return userService.addUser(u);
	}

	/** a role holding one new resource under the root; its description (not saved) carries the permission */
	private Role roleWithRes() {
		Resource res = new Resource();
		res.setName(uniq("res"));
		res.setPermission(uniq("p:"));
		res.setParent(resService.findRootResource());
		res = resService.saveRes(res);
		Role r = new Role();
		r.setName(uniq("r"));
		r = roleService.addRole(r);
		// Links the role to the one resource by id; setResources and setRoles also take
		// comma-separated id lists, as other tests here show.
		roleService.setResources(r.getId(), res.getId());
		r.setDescription(res.getPermission());
		return r;
	}

	/**
	 * Passes only if signIn throws AuthenticationException and the subject is left
	 * unauthenticated; if signIn returns normally, the test fails with the account in the message.
	 */
	private void refused(String account, String password) {
		try {
			signIn(account, password);
			fail("signed in: " + account);
		} catch (AuthenticationException e) {
			assertFalse(SecurityUtils.getSubject().isAuthenticated());
		}
	}

	@Test
	public void localSignInWithRolesFromUserAndGroups() {
		signIn("admin", "111111");
		UserModel admin = AuthUser.getCurrentUser();
		// The subject's principal is the very UserModel instance that AuthUser.getCurrentUser
		// returns, not just an equal copy.
		assertSame(admin, SecurityUtils.getSubject().getPrincipal());
		assertEquals("admin", admin.getAccount());
		assertEquals(userDao.findByAccount("admin").getId(), admin.getId());
		signOut();

		// own is granted to the user directly, viaGroup only through group g, and other not at
		// all, so the checks below show that both grant paths count and that an unrelated role
		// grants nothing.
		Role own = roleWithRes(), viaGroup = roleWithRes(), other = roleWithRes();
		User u = addUser(uniq("u"), "pw");
		userService.setRoles(u.getId(), own.getId());
		Group g = new Group();
		g.setName(uniq("g"));
		g = groupService.addGroup(g);
		groupService.setUsers(g.getId(), u.getId());
		groupService.setRoles(g.getId(), viaGroup.getId());

		signIn(u.getAccount(), "pw");
		Subject s = SecurityUtils.getSubject();
		assertEquals(u.getId(), AuthUser.getCurrentUser().getId());
		// Role checks go by role code and permission checks by the resource permission string.
		assertTrue(s.hasRole(own.getCode()) && s.hasRole(viaGroup.getCode()));
		assertFalse(s.hasRole(other.getCode()));
		assertTrue(s.isPermitted(own.getDescription()) && s.isPermitted(viaGroup.getDescription()));
		assertFalse(s.isPermitted(other.getDescription()));
		signOut();

		// A wrong password and an unknown account both end in AuthenticationException.
		refused("admin", "wrong");
		refused(uniq("nobody"), "111111");
	}

	@Test
	public void matcherSaltsWithTheAccount() {
		// b gets a's stored password value verbatim and is saved straight through userDao; because
		// the matcher salts with the account, "pw" signs a in but must be refused for b.
		User a = addUser(uniq("salt"), "pw"), b = new User();
		b.setAccount(uniq("salt"));
		b.setPassword(a.getPassword());
		userDao.save(b);
		signIn(a.getAccount(), "pw");
		signOut();
		refused(b.getAccount(), "pw");
	}

	@Test
	public void casAndWechatSignIn() throws Exception {
		startCasStub();
		// Created only when missing, so the fixed account is never added twice to the same
		// database.
		if (userService.findByAccount("casuser") == null) {
			addUser("casuser", "casuser123");
		}
		SSOResponses sr = userService.getAuthResult("casuser", "casuser123");
		assertEquals("success", sr.getResult());
		assertEquals("casuser", sr.getLoginname());
		// The ticket from getAuthResult is logged in as a CasToken, and the principals must name
		// the CAS realm, showing that realm handled the login.
		SecurityUtils.getSubject().login(new CasToken(sr.getTicket()));
		assertEquals("casuser", AuthUser.getCurrentUser().getAccount());
		assertTrue(SecurityUtils.getSubject().getPrincipals().getRealmNames().contains(authCasRealm.getName()));
		signOut();
		assertNotEquals("success", userService.getAuthResult("casuser", "wrong").getResult());

		// Both wechat-id lookups resolve to casuser; the third argument selects the mapping, since
		// "wx-svc-001" finds the user under "2" and gives null under "1".
		sr = userService.getAuthByWechatId(null, "wx-ent-001", "1");
		assertEquals("casuser", sr.getLoginname());
		assertEquals("casuser", userService.getAuthUser(null, "wx-svc-001", "2").getAccount());
		assertNull(userService.getAuthUser(null, "wx-svc-001", "1"));
	}

	@Test
	public void authFacadeRefusesBadCredentialsAndCachesRoles() {
		User u = addUser(uniq("f"), "pw");
		assertEquals(u.getId(), authFacade.getAuth(u.getAccount(), "pw").getId());
		for (String[] bad : new String[][] { { u.getAccount(), "wrong" }, { uniq("nobody"), "pw" } }) {
			try {
				authFacade.getAuth(bad[0], bad[1]);
				fail("authenticated " + bad[0]);
			} catch (SysExecption e) {
				assertEquals("认证失败!", e.getMessage());
			}
		}
		assertTrue(authFacade.findRolesByUserIdOrAccount(u.getId()).isEmpty());
		assertTrue(authFacade.findPermsByUserIdOrAccount(u.getId()).isEmpty());
		// Even an empty role result leaves an entry under "role-" plus the user id in the
		// usercache cache.
		assertNotNull(cacheManager.getCache("usercache").get("role-" + u.getId()));
		Role r = roleWithRes();
		// The role lookup right after setRoles must see the new role, so this call has to refresh
		// or evict that cached entry.
		userService.setRoles(u.getId(), r.getId());
		assertEquals(Sets.newHashSet(r.getCode()), authFacade.findRolesByUserIdOrAccount(u.getId()));
		assertEquals(Sets.newHashSet(r.getDescription()), authFacade.findPermsByUserIdOrAccount(u.getAccount()));
	}

	@Test
	public void shiroKitAndUserUtil() {
		// The stored admin password equals ShiroKit.md5 of the password salted with the account
		// name.
		assertEquals(ShiroKit.md5("111111", "admin"), userDao.findByAccount("admin").getPassword());
		// isEmpty counts null, "" and the number 0 as empty, but a single space and 1 as not
		// empty.
		assertTrue(ShiroKit.isEmpty(null) && ShiroKit.isEmpty("") && ShiroKit.isEmpty(0));
		assertFalse(ShiroKit.isEmpty(" ") || ShiroKit.isEmpty(1));

		Role a = roleWithRes(), b = roleWithRes();
		User u = addUser(uniq("k"), "pw");
		// UserUtil returns role codes and permissions each wrapped in single quotes and joined by
		// commas; they are compared as sets, so their order does not matter.
		userService.setRoles(u.getId(), a.getId() + "," + b.getId());
		assertEquals(Sets.newHashSet("'" + a.getCode() + "'", "'" + b.getCode() + "'"),
				Sets.newHashSet(UserUtil.getUserRoles(u.getId()).split(",")));
		assertEquals(Sets.newHashSet("'" + a.getDescription() + "'", "'" + b.getDescription() + "'"),
				Sets.newHashSet(UserUtil.getUserPermissions(u.getAccount()).split(",")));

		signIn(u.getAccount(), "pw");
		// ShiroKit.hasRole is checked against a mock request whose session holds the current user
		// under "current_user"; the finally block unbinds the request so later code doesn't see
		// it.
		MockHttpServletRequest req = new MockHttpServletRequest();
		req.getSession().setAttribute("current_user", AuthUser.getCurrentUser());
		RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(req));
		try {
			assertTrue(ShiroKit.hasRole(a.getCode()));
			assertFalse(ShiroKit.hasRole(roleWithRes().getCode()));
		} finally {
			RequestContextHolder.resetRequestAttributes();
		}
		// the realm's authorization is cached until ShiroKit clears it
		assertTrue(SecurityUtils.getSubject().hasRole(b.getCode()));
		userService.setRoles(u.getId(), a.getId());
		assertTrue(SecurityUtils.getSubject().hasRole(b.getCode()));
		// Both caches are cleared before the role check; only then does the subject lose role b.
		ShiroKit.clearAuthrizeCache();
		ShiroKit.clearAuthenticCache();
		assertFalse(SecurityUtils.getSubject().hasRole(b.getCode()));
	}
}
