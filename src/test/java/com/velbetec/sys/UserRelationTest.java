/*
 * Integration tests for the relationships around a user, run through the user service and facade:
 * role assignment and role-code lookups, superior and subordinate links, department leaders, users
 * found by position, department, group or role, the departments a user manages, and run-as and
 * delegation grants. Each test builds its own departments, positions, roles and users with unique
 * names, so no test reads another's data. Reads that walk an entity's collections run inside inTx
 * callbacks and are reduced to id sets there.
 */
package com.velbetec.sys;

import static org.junit.Assert.*;

import java.util.*;
import java.util.stream.Collectors;

import com.velbetec.TestSupport;
import com.velbetec.sys.api.UserFacade;
import com.velbetec.sys.entity.*;
import com.velbetec.sys.service.*;
import com.velbetec.sys.utils.DictUtil;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class UserRelationTest extends TestSupport {

	@Autowired
	private UserService userService;
	@Autowired
	private UserFacade userFacade;
	@Autowired
	private DepService depService;
	@Autowired
	private RoleService roleService;
	@Autowired
	private GroupService groupService;
	@Autowired
	private PositionService posService;
	@Autowired
	private RunAsService runAs;

	/**
	 * Persists a role whose first constructor argument is unique, typed by a dict that uses
	 * typeCode as both code and name; "role-identity" marks the type getIdentityRole is expected
	 * to pick.
	 */
	private Role role(String typeCode) {
		return roleService.addRole(new Role(uniq("r"), "", DictUtil.getDict(typeCode, typeCode, "")));
	}

	/**
	 * Id sets let assertions ignore order.
	 */
	private static Set<String> ids(Collection<User> users) {
		return users.stream().map(User::getId).collect(Collectors.toSet());
	}

	private static Set<String> set(String... ids) {
		return new HashSet<>(Arrays.asList(ids));
	}

	@Test
	public void setRolesReplacesRolesAndEvictsCachedCodes() {
		User u = newUser(null, null, null);
		Role r1 = role("xtjs"), r2 = role("xtjs");
		// The second setRoles must replace the first: the lookup after it fails if the codes read
		// after the first call are still returned.
		userService.setRoles(u.getId(), r1.getId());
		assertEquals(set(r1.getCode()), userService.findUserRoleCodes(u.getId()));
		userService.setRoles(u.getId(), r2.getId());
		assertEquals(set(r2.getCode()), userService.findUserRoleCodes(u.getId()));
		// hasRole is asked by name, not code; an unknown name gives false rather than an error.
		assertTrue(userFacade.hasRole(u.getId(), r2.getName()));
		assertFalse(userFacade.hasRole(u.getId(), r1.getName()));
		assertFalse(userFacade.hasRole(u.getId(), uniq("none")));
	}

	@Test
	public void userRelations() {
		Department parent = newDep(null), d = newDep(parent);
		Position p = new Position();
		p.setName(uniq("岗"));
		p = posService.addPosition(p);
		// a and b share position p but sit in d and in its parent; c has no department, which
		// later makes its department leader null.
		User sup = newUser(null, d, null), a = newUser(null, d, p), b = newUser(null, parent, p), c = newUser(null, null, null);
		userService.setSubordinates(sup.getId(), a.getId() + "," + b.getId());
		assertEquals(sup.getId(), userService.findById(a.getId()).getDirectSuperior().getId());
		assertEquals(set(a.getId(), b.getId()), inTx(s -> ids(userService.findById(sup.getId()).getSubordinates())));
		// Setting subordinates again replaces the list, so a, left out, loses its direct superior.
		userService.setSubordinates(sup.getId(), b.getId());
		assertNull(userService.findById(a.getId()).getDirectSuperior());
		assertEquals(set(b.getId()), inTx(s -> ids(userService.findById(sup.getId()).getSubordinates())));
		userService.setSuperior(sup.getId(), c.getId());
		assertEquals(c.getId(), userService.findById(sup.getId()).getDirectSuperior().getId());
		// Only d gets a leader, so a in d resolves to sup.
		d.setDepLeader(sup);
		depService.save(d);
		assertEquals(sup.getId(), userFacade.getDepLeader(a.getId()).getId());
		// An empty id, a user with no department and an unknown id all give null rather than
		// throwing.
		assertNull(userFacade.getDepLeader(""));
		assertNull(userFacade.getDepLeader(c.getId()));
		assertNull(userFacade.getDepLeader(uniq("none")));
		// With d and its parent passed, both a and b are expected; with d passed twice, only a.
		assertEquals(set(a.getId(), b.getId()), userService.finUserIdsByDepAndRoleName(p.getName(), d.getId(), parent.getId()));
		assertEquals(set(a.getId()), ids(userService.findUsersByDepAndRoleName(p.getName(), d.getId(), d.getId())));

		Role identity = role("role-identity"), r = role("xtjs");
		userService.setRoles(a.getId(), identity.getId() + "," + r.getId());
		// Of a's two roles, the one typed role-identity is returned; a blank id gives null.
		assertEquals(identity.getId(), userService.getIdentityRole(a.getId()).getId());
		assertNull(userService.getIdentityRole(" "));
		userService.setRoles(b.getId(), r.getId());
		Group g = new Group();
		g.setName(uniq("g"));
		g = groupService.addGroup(g);
		// c gets r only through group g.
		groupService.setUsers(g.getId(), c.getId());
		groupService.setRoles(g.getId(), r.getId());
		// Only direct holders a and b are expected; c, who holds r through the group, is left out.
		assertEquals(set(a.getId(), b.getId()), inTx(s -> ids(userService.getUsersByRoleCode(r.getCode()))));
		assertEquals(2, userFacade.getUsersByRoleCode(r.getCode()).size());
		// identity's only holder a is already counted, so the size stays 2: the result is expected
		// to hold no duplicate.
		assertEquals(2, userFacade.getUsersByRoleCodes(r.getCode() + "," + identity.getCode()).size());
		// The lookup by role name, unlike the one by code, counts group members, so c joins a and
		// b.
		assertEquals(set(a.getId(), b.getId(), c.getId()), inTx(s -> ids(userService.findUserByRoleName(r.getName()))));
		assertEquals(set(a.getId(), b.getId(), c.getId()), com.velbetec.util.StringUtils.sqlStrsToSet(userFacade.findUserIdsByRoleName(r.getName())));
	}

	@Test
	public void managedDepartments() {
		// Tree: p holds c and sib, c holds g; other is an unrelated root.
		Department p = newDep(null), c = newDep(p), g = newDep(c), sib = newDep(p), other = newDep(null);
		User u = newUser(null, c, null);
		Role r = role("xtjs");
		roleService.setDeps(r.getId(), other.getId());
		userService.setRoles(u.getId(), r.getId());
		// By account only the department set on the role comes back; by id, c's ancestor p, its
		// child g and c itself are added, but not sib.
		assertEquals(set(other.getId()), userService.findMnageredDeps(u.getAccount()).stream().map(Department::getId).collect(Collectors.toSet()));
		assertEquals(set(p.getId(), c.getId(), g.getId(), other.getId()), userService.findMnageredDepIds(u.getId()));
		assertNull(userService.findMnageredDeps(""));
		// The facade calls below depend on the signed-in user.
		signIn(u.getAccount(), "pw");
		assertEquals(set(c.getId(), g.getId()), userFacade.getDepIdsWithChildren(c.getId()));
		assertEquals(set(g.getId()), userFacade.getDepIdsWithChildren(g.getId()));
		// Starting from p still gives only c and g: p itself, though listed by id above, is left
		// out here; null widens to every department u may see.
		assertEquals(set(c.getId(), g.getId()), userFacade.getDepIdsWithChildren(p.getId()));
		assertEquals(set(c.getId(), g.getId(), other.getId()), userFacade.getDepIdsWithChildren(null));
	}

	@Test
	public void delegation() {
		User a = newUser(null, null, null), b = newUser(null, null, null), c = newUser(null, null, null);
		runAs.grantRunAs(a.getId(), b.getId());
		// Grants are directional: a to b exists, b to a does not.
		assertTrue(runAs.exists(a.getId(), b.getId()));
		assertFalse(runAs.exists(b.getId(), a.getId()));
		assertEquals(Arrays.asList(b.getId()), runAs.findToUserIds(a.getId()));
		assertEquals(Arrays.asList(a.getId()), runAs.findFromUserIds(b.getId()));
		runAs.revokeRunAs(a.getId(), b.getId());
		assertFalse(runAs.exists(a.getId(), b.getId()));

		// setDelegateUsers and removeDelegateUser act for the signed-in user a.
		signIn(a.getAccount(), "pw");
		userService.setDelegateUsers(b.getId() + "," + c.getId());
		// This second call adds rather than replaces: c from the first call is still expected
		// below.
		userService.setDelegateUsers(b.getId());
		assertEquals(set(b.getId(), c.getId()), ids(userService.getDelegatedUsers(a.getId())));
		// getDelegateUsers(b) lists those who delegated to b.
		assertEquals(set(a.getId()), ids(userService.getDelegateUsers(b.getId())));
		userService.removeDelegateUser(b.getId());
		assertEquals(set(c.getId()), ids(userService.getDelegatedUsers(a.getId())));
		userService.removeDelegateUser(c.getId());
		assertTrue(userService.getDelegatedUsers(a.getId()).isEmpty());
	}
}
