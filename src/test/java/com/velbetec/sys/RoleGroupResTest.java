/*
 * Covers roles, groups and resources: role and group codes derived from names, links from roles to
 * departments, users and resources, the roles and permissions AuthFacade resolves through groups,
 * and the resource tree with its levels and menus. The group test checks that AuthFacade's answers
 * follow each change to group roles or role resources at once. Tests that save resources sign in
 * as admin first, since a resource records its creating user.
 */
package com.velbetec.sys;

import static org.junit.Assert.*;

import com.velbetec.TestSupport;
import com.velbetec.sys.api.AuthFacade;
import com.velbetec.sys.dao.DepDao;
import com.velbetec.sys.dao.UserDao;
import com.velbetec.sys.entity.*;
import com.velbetec.sys.service.*;
import com.google.common.collect.Sets;

import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class RoleGroupResTest extends TestSupport {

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
	private DepDao depDao;
	@Autowired
	private DictService dictService;

	private Role role(String name) {
		Role r = new Role();
		r.setName(name);
		return roleService.addRole(r);
	}

	/**
	 * Saved straight through userDao with only an account set.
	 */
	private User user() {
		User u = new User();
		u.setAccount(uniq("u"));
		return userDao.save(u);
	}

	private Resource res(Resource parent, Dict type) {
		Resource r = new Resource();
		r.setName(uniq("res"));
		r.setPermission(uniq("p:"));
		r.setParent(parent);
		r.setType(type);
		return resService.saveRes(r);
	}

	private Group group(String name) {
		Group g = new Group();
		g.setName(name);
		return groupService.addGroup(g);
	}

	/**
	 * Collects entity ids into a set so result lists compare without regard to order.
	 */
	private static HashSet<String> ids(List<? extends com.velbetec.sys.model.BaseEntity> l) {
		HashSet<String> s = new HashSet<>();
		l.forEach(e -> s.add(e.getId()));
		return s;
	}

	@Test
	public void roleCodesDepsUsersAndDelete() {
		String name = uniq("销售");
		Role a = role(name), b = role(name);
		// uniq keeps the two Chinese characters first, and the code replaces them with their
		// pinyin initials "xs" while keeping the rest.
		String code = "xs" + name.substring(2);
		assertEquals(code, a.getCode());
		assertEquals(code + "-1", b.getCode());
		assertEquals(b.getId(), roleService.findByCode(code + "-1").getId());
		a.setDescription("d");
		roleService.updateRole(a);
		assertEquals("d", roleService.findById(a.getId()).getDescription());
		// findByIds accepts a list of quoted ids.
		assertEquals(2, roleService.findByIds("'" + a.getId() + "','" + b.getId() + "'").size());
		// addSysRole gives the role type xtjs.
		assertEquals("xtjs", roleService.addSysRole(uniq("s"), "d").getType().getCode());

		Department d = new Department();
		d.setName(uniq("dep"));
		d = depDao.save(d);
		roleService.setDeps(a.getId(), d.getId());
		// The department list is read inside inTx before the role is returned.
		Role a2 = inTx(s -> { Role r = roleService.findById(a.getId()); r.getDepList().size(); return r; });
		assertEquals(d.getId(), a2.getDepList().get(0).getId());

		User direct = user(), inGroup = user();
		Group g = group(uniq("g"));
		groupService.setUsers(g.getId(), inGroup.getId());
		groupService.setRoles(g.getId(), a.getId());
		// direct receives role a by a change to its role list inside inTx, not through a service
		// call.
		inTx(s -> { User u = userDao.findOne(direct.getId()); u.getRoleList().add(roleService.findById(a.getId())); return u; });
		// getRoleUsers takes a role code and returns both direct holders and members of groups
		// that hold the role.
		assertEquals(Sets.newHashSet(direct.getId(), inGroup.getId()), inTx(s -> ids(roleService.getRoleUsers(code))));
		assertEquals(Sets.newHashSet(g.getId()), inTx(s -> ids(roleService.getRoleGroups(a.getId()))));
		assertTrue(roleService.getRoleUsers("no-such-role").isEmpty());

		assertEquals(1, roleService.deleteRole(a.getId()));
		// After a is deleted, b is the only role left with that name.
		assertEquals(b.getId(), roleService.findByName(name).getId());
		// The unknown id is skipped, so only b counts; findByIds afterwards finds neither role.
		assertEquals(1, roleService.batchDelete(b.getId() + ",unknown"));
		assertNull(roleService.findByName(name));
		assertTrue(roleService.findByIds(a.getId() + "," + b.getId()).isEmpty());
	}

	@Test
	public void groupUsersRolesAndCachedRolesEvicted() {
		signIn("admin", "111111");
		Resource root = resService.findRootResource();
		Resource r1 = res(root, null), r2 = res(root, null);
		Role a = role(uniq("a")), b = role(uniq("b"));
		roleService.setResources(a.getId(), r1.getId() + "," + r2.getId());
		Group g = group(uniq("组"));
		// The group code turns "组" into "z" and keeps the rest of the name.
		assertEquals("z" + g.getName().substring(1), g.getCode());
		g.setDescription("d");
		groupService.updateGroup(g);
		assertEquals("d", groupService.findByName(g.getName()).getDescription());
		User u1 = user(), u2 = user();
		// setUsers replaces the membership, so only u2 stays; a blank group id does not add u1 to
		// g.
		groupService.setUsers(g.getId(), u1.getId() + "," + u2.getId());
		groupService.setUsers(g.getId(), u2.getId());
		groupService.setUsers(" ", u1.getId());
		assertEquals(Sets.newHashSet(u2.getId()), inTx(s -> ids(groupService.getGroupUsers(g.getCode()))));
		groupService.setRoles(g.getId(), a.getId());
		String acc = u2.getAccount();
		// u2 has no direct roles, so its role and both permissions come only through group g.
		assertEquals(Sets.newHashSet(a.getCode()), authFacade.findRolesByUserIdOrAccount(acc));
		assertEquals(Sets.newHashSet(r1.getPermission(), r2.getPermission()), authFacade.findPermsByUserIdOrAccount(acc));
		// Resetting a's resources drops r1 at once, and the unknown id is skipped.
		roleService.setResources(a.getId(), r2.getId() + ",unknown");
		assertEquals(Sets.newHashSet(r2.getPermission()), authFacade.findPermsByUserIdOrAccount(acc));
		// Replacing the group's roles swaps a for b in the next lookup.
		groupService.setRoles(g.getId(), b.getId());
		assertEquals(Sets.newHashSet(b.getCode()), authFacade.findRolesByUserIdOrAccount(acc));
		assertTrue(groupService.getGroupUsers("no-such-group").isEmpty());

		Group g2 = group(uniq("g")), g3 = group(uniq("g"));
		assertEquals(1, groupService.deleteGroup(g.getId()));
		// deleteById returns no count; g2 must still be gone afterwards.
		groupService.deleteById(g2.getId());
		assertEquals(1, groupService.batchDelete(g3.getId() + ",unknown"));
		assertNull(groupService.findByCode(g.getCode()));
		assertNull(groupService.findByName(g2.getName()));
		assertNull(groupService.findByCode(g3.getCode()));
	}

	@Test
	public void resourceLevelsAndMenus() {
		signIn("admin", "111111");
		// Two seeded dicts used as resource types; b and c carry one, and d has no type.
		Dict m1 = dictService.findById("402800d161074ce001610750f5ae0000"), m2 = dictService.findById("402800d161074ce00161075180700001");
		Resource root = resService.findRootResource();
		Resource a = res(root, m1), b = res(a, m1), c = res(a, m2), d = res(a, null), e = res(b, m2);
		// Levels count from the root: a is 1, b is 2 and e, under b, is 3.
		assertEquals(Integer.valueOf(1), a.getLevel());
		assertEquals(Integer.valueOf(2), b.getLevel());
		assertEquals(Integer.valueOf(3), e.getLevel());
		// The creating user is the signed-in admin.
		assertEquals(userDao.findByAccount("admin").getId(), a.getCreateUserId());
		// a has three children: b, c and d.
		assertEquals(3, resService.getChildrenCount(a.getId()));
		assertEquals(3, resService.findByFilter((r, q, cb) -> cb.equal(r.get("parent").get("id"), a.getId())).size());

		// getMenus returns the start resource with its typed children only, so untyped d is left
		// out; only the root's node starts expanded.
		List<Resource> menus = resService.getMenus(a.getId());
		assertFalse(menus.get(0).getState().isExpanded());
		assertEquals(Sets.newHashSet(b.getId(), c.getId()), ids(menus.get(0).getChildList()));
		assertTrue(resService.getMenus(root.getId()).get(0).getState().isExpanded());
		String json = resService.getMenusJson(a.getId());
		// The menu JSON reaches e below b but skips d, while the resource tree JSON includes d.
		assertTrue(json.contains(e.getName()) && !json.contains(d.getName()));
		assertTrue(resService.getResTreeJson(a.getId()).contains(d.getName()));

		assertEquals(1, resService.delete(d.getId()));
		assertEquals(2, resService.batchDelete(b.getId() + "," + c.getId()));
		// With b, c and d deleted, a has no children and its menu node is empty.
		assertEquals(0, resService.getChildrenCount(a.getId()));
		assertTrue(resService.getMenus(a.getId()).get(0).getChildList().isEmpty());
		// An unknown id gives a count of 0.
		assertEquals(0, resService.getChildrenCount("no-such-res"));
		assertEquals(root.getId(), resService.findRootResource().getId());
	}
}
