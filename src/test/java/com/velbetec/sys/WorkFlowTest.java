/*
 * Integration tests for choosing a workflow executor: given the previous assignee and a role name,
 * getWorkFlowExecutor answers one plain id, or several quoted ids joined by commas when no single
 * holder is preferred. The tests expect the assignee's direct superior to win, then the department
 * leader, then the leader of the administrative org the department is bound to, then holders in
 * the same or parent department, and otherwise every holder. They also check administrative org
 * lookups for a user.
 */
package com.velbetec.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.velbetec.TestSupport;
import com.velbetec.sys.api.UserFacade;
import com.velbetec.sys.entity.AdmOrg;
import com.velbetec.sys.entity.Department;
import com.velbetec.sys.entity.Role;
import com.velbetec.sys.entity.User;
import com.velbetec.sys.service.AdmOrgService;
import com.velbetec.sys.service.DepService;
import com.velbetec.sys.service.RoleService;
import com.velbetec.sys.service.UserService;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class WorkFlowTest extends TestSupport {

	@Autowired
	private UserFacade userFacade;
	@Autowired
	private UserService userService;
	@Autowired
	private DepService depService;
	@Autowired
	private RoleService roleService;
	@Autowired
	private AdmOrgService admOrgService;

	/**
	 * Creates a department, under parent when given, and binds it to ao when given.
	 */
	private Department dep(Department parent, AdmOrg ao) {
		Department d = new Department();
		d.setName(uniq("dep"));
		d.setCode(uniq("d"));
		d = depService.addDepartment(d, null, parent == null ? null : parent.getId(), null);
		if (ao != null) {
			admOrgService.setDepartment(ao.getId(), d.getId());
		}
		return d;
	}

	/**
	 * The org's code repeats its unique name; the leader is set afterwards by id.
	 */
	private AdmOrg admOrg(User leader) {
		AdmOrg ao = new AdmOrg();
		ao.setName(uniq("ao"));
		ao.setCode(ao.getName());
		ao = admOrgService.addAdmOrg(ao);
		admOrgService.setLeader(ao.getId(), leader.getId());
		return ao;
	}

	/** A new role held by exactly these users; returns its name. */
	private String role(User... holders) {
		Role r = new Role();
		r.setName(uniq("role"));
		String id = roleService.addRole(r).getId();
		for (User u : holders) {
			userService.setRoles(u.getId(), id);
		}
		return r.getName();
	}

	private String run(User lastAssign, String role) throws Exception {
		return userFacade.getWorkFlowExecutor(lastAssign.getId(), role);
	}

	/**
	 * Expects each id wrapped in single quotes and compares as sets, so order is ignored.
	 */
	private static void assertIds(String sqlStrs, User... us) {
		Set<String> want = new HashSet<>();
		for (User u : us) {
			want.add("'" + u.getId() + "'");
		}
		assertEquals(want, new HashSet<>(Arrays.asList(sqlStrs.split(","))));
	}

	@Test
	public void executorAndAdmOrgOfUser() throws Exception {
		User regionLeader = newUser(null, null, null);
		AdmOrg ao = admOrg(regionLeader);
		User inRegion = newUser(null, dep(null, ao), null);
		User outside = newUser(null, dep(null, null), null);
		// The only holder is outside the assignee's department and region, yet is still returned.
		assertEquals(outside.getId(), run(inRegion, role(outside)));

		assertEquals(regionLeader.getId(), userFacade.getAdmOrgLeaderId(inRegion.getId()));
		assertTrue(userFacade.isBelongToAdmOrg(inRegion.getId()));
		assertEquals(ao.getId(), userFacade.getAdmOrgId(inRegion.getId()));
		// outside's department has no admin org; regionLeader has no department, so leading an org
		// does not make one its member.
		for (User u : new User[] { outside, regionLeader }) {
			assertNull(userFacade.getAdmOrgLeaderId(u.getId()));
			assertFalse(userFacade.isBelongToAdmOrg(u.getId()));
			assertNull(userFacade.getAdmOrgId(u.getId()));
		}
		assertNull(userFacade.getAdmOrgId(uniq("none")));
	}

	@Test
	public void superiorThenDepLeaderThenRegionLeader() throws Exception {
		User regionLeader = newUser(null, null, null);
		Department d = dep(null, admOrg(regionLeader));
		User leader = newUser(null, d, null), a = newUser(null, d, null), other = newUser(null, d, null), superior = newUser(null, null, null);
		depService.setLeader(d.getId(), leader.getId());
		userService.setSuperior(a.getId(), superior.getId());

		// Each step drops the preferred holder, exposing the next in order; other, a plain member
		// of d, is never chosen while a leader holds the role.
		assertEquals(superior.getId(), run(a, role(superior, leader, regionLeader, other)));
		assertEquals(leader.getId(), run(a, role(leader, regionLeader, other)));
		assertEquals(regionLeader.getId(), run(a, role(regionLeader, other)));
	}

	@Test
	public void holdersOfSameOrParentDepartment() throws Exception {
		Department p = dep(null, null), d = dep(p, null), x = dep(null, null);
		User parentLeader = newUser(null, p, null), leader = newUser(null, d, null), a = newUser(null, d, null), b = newUser(null, d, null), c = newUser(null, x, null), c2 = newUser(null, x, null);
		// Both p and d get leaders, so leader preference can be checked at each level.
		depService.setLeader(p.getId(), parentLeader.getId());
		depService.setLeader(d.getId(), leader.getId());

		// one holder in the department among holders elsewhere
		assertEquals(a.getId(), run(a, role(a, c)));
		// leaders who do not hold the role are not returned: the holders are the candidates
		assertIds(run(a, role(a, b)), a, b);
		// the previous executor is the department leader and holds the role
		assertEquals(leader.getId(), run(leader, role(leader, a)));
		// the parent department's leader holds the role
		assertEquals(parentLeader.getId(), run(a, role(a, b, parentLeader)));
		// no holder in the same or parent department: all holders are candidates
		assertIds(run(a, role(c, c2)), c, c2);
		// an unknown previous executor has no department to search from
		assertThrows(javax.transaction.SystemException.class, () -> userFacade.getWorkFlowExecutor(uniq("none"), role(a, b)));
	}
}
