/*
 * Exercises organizations, departments, administrative orgs and positions through their services
 * and SysFacade. Adding an organization also creates a root department with the organization's
 * code, at level 0 with no parent, and most tests build department trees under that root with dep
 * before checking tree queries, parent moves, leaders, administrative links and deletion. Names
 * and codes with Chinese text follow the pinyin-initials rule with -1 on a clash. Collections of
 * loaded entities are read inside inTx, whose lambda result is returned to the test.
 */
package com.velbetec.sys;

import static org.junit.Assert.*;

import com.velbetec.TestSupport;
import com.velbetec.common.JsonMapper;
import com.velbetec.sys.api.SysFacade;
import com.velbetec.sys.dao.OrgHistoryDao;
import com.velbetec.sys.entity.AdmOrg;
import com.velbetec.sys.entity.Department;
import com.velbetec.sys.entity.Organization;
import com.velbetec.sys.entity.Position;
import com.velbetec.sys.entity.Role;
import com.velbetec.sys.entity.User;
import com.velbetec.sys.service.AdmOrgService;
import com.velbetec.sys.service.DepService;
import com.velbetec.sys.service.OrgService;
import com.velbetec.sys.service.PositionService;
import com.velbetec.sys.utils.SysUtil;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;

public class OrgTest extends TestSupport {

	@Autowired
	private OrgService orgService;
	@Autowired
	private OrgHistoryDao historyDao;
	@Autowired
	private DepService depService;
	@Autowired
	private SysFacade sysFacade;
	@Autowired
	private AdmOrgService admService;
	@Autowired
	private PositionService posService;

	/**
	 * outer selects addOuterOrg, whose orgs get type org-outer; addOrg gives org-inner.
	 */
	private Organization org(String code, boolean outer) {
		Organization o = new Organization();
		o.setCode(code);
		o.setName("n" + code);
		return outer ? orgService.addOuterOrg(o) : orgService.addOrg(o);
	}

	/**
	 * parent must not be null, because its id is read; the last argument to addDepartment is null
	 * in every call here.
	 */
	private Department dep(Organization o, Department parent, String code) {
		Department d = new Department();
		d.setCode(code);
		d.setName("n" + code);
		return depService.addDepartment(d, o.getId(), parent.getId(), null);
	}

	/**
	 * The id may be null or empty; both produce a new position, as positionCodesLookupAndDelete
	 * shows.
	 */
	private Position pos(String name, String id) {
		Position p = new Position();
		p.setId(id);
		p.setName(name);
		return posService.save(p);
	}

	@Test
	public void addOrgCreatesRootDepartment() {
		String p = uniq("o");
		Organization a = org(p + "a", false), b = org(p + "b", true);
		Organization c = new Organization();
		c.setCode(p + "c");
		// Passing b's type id makes c an outer org as well.
		c = orgService.addOrg(c, b.getType().getId());
		assertEquals("org-inner", a.getType().getCode());
		assertEquals("org-outer", orgService.findById(c.getId()).getType().getCode());
		Department root = depService.findByCode(p + "a");
		assertEquals(0, (int) root.getLevel());
		assertNull(root.getParent());
		assertEquals(root.getId(), depService.getDepTree(a.getId(), false).get(0).getId());
		assertNull(orgService.findById(" "));
		assertEquals(b.getId(), orgService.findByName("n" + p + "b").getId());
		// The second argument to findByCode and findByName excludes that id: looking up a's code
		// while excluding a gives null.
		assertNull(orgService.findByCode(p + "a", a.getId()));
		assertEquals(a.getId(), orgService.findByName("n" + p + "a", b.getId()).getId());
		a.setDescription("d");
		orgService.updateOrg(a);
		// updateOrg writes one history row for a.
		assertEquals(1, historyDao.count((r, q, cb) -> cb.equal(r.get("orgId"), a.getId())));
		// a, b and c share the prefix, so the filter counts 3.
		assertEquals(3, orgService.findByFilter((r, q, cb) -> cb.like(r.get("code"), p + "%"), new PageRequest(0, 5))
				.getTotalElements());
		assertEquals(1, orgService.delete(a.getId()));
		assertEquals(2, orgService.batchDelete(b.getId() + "," + c.getId()));
		assertNull(orgService.findByCode(p + "a"));
		assertNull(orgService.findByName("n" + p + "b"));
	}

	@Test
	public void defaultOrgSwitches() {
		Organization a = org(uniq("o"), false), b = org(uniq("o"), false);
		// setDefault returns how many orgs it marked, 0 for an unknown id; after switching,
		// getDefaultOrg returns b.
		assertEquals(1, orgService.setDefault(a.getId()));
		assertEquals(a.getId(), orgService.getDefaultOrg().getId());
		orgService.setDefault(b.getId());
		assertEquals(b.getId(), orgService.getDefaultOrg().getId());
		// getDefaultOrgInfo is JSON with exactly the keys id, name and code.
		Map<?, ?> json = JsonMapper.getInstance().fromJson(SysUtil.getDefaultOrgInfo(), Map.class);
		assertEquals(Sets.newHashSet("id", "name", "code"), json.keySet());
		assertEquals(b.getCode(), json.get("code"));
		assertEquals(0, orgService.setDefault("nope"));
	}

	@Test
	public void departmentTreeAndSysFacade() {
		String p = uniq("d");
		Organization o = org(p, false);
		Department root = depService.findByCode(p), a = dep(o, root, p + "a"), b = dep(o, root, p + "b");
		Department a1 = dep(o, a, p + "a1");
		// A department added without a type gets dict-other and receives the position pos-default.
		assertEquals("dict-other", a.getType().getCode());
		assertEquals("n" + p + "a", sysFacade.getDepById(a1.getId()).getParentName());
		assertEquals("pos-default", inTx(s -> depService.getPositionsByDepId(a.getId()).get(0).getCode()));
		assertEquals(b.getId(), depService.findByName("n" + p + "b").getId());
		assertNull(depService.findById(""));
		// The root has two direct children, a and b; a1 sits one level lower, under a.
		assertEquals(2, (int) inTx(s -> depService.getDepTree(o.getId(), false).get(0).getChildList().size()));
		// getDepWithChildren includes the starting id itself, while getChildDepIdsBySql leaves it
		// out.
		assertEquals(Sets.newHashSet(root.getId(), a.getId(), b.getId(), a1.getId()),
				sysFacade.getDepWithChildren(root.getId()));
		assertEquals(Sets.newHashSet(a.getId(), b.getId(), a1.getId()), depService.getChildDepIdsBySql(root.getId()));
		assertEquals(Sets.newHashSet("n" + p + "a", "n" + p + "a1"), sysFacade.getDepNameWithChildren(a.getId()));
		// An update carrying only b's id and a phone, with a's id as the third argument, moves b
		// under a.
		Department upd = new Department(b.getId());
		upd.setPhone("1");
		depService.updateDepartment(upd, null, a.getId());
		assertEquals(a.getId(), depService.findByCode(p + "b").getParent().getId());
		User u = newUser(uniq("n"), null, null);
		// setLeader returns the department with the user's username as leaderName; a null user
		// clears it and an empty department id gives null.
		assertEquals(u.getUsername(), depService.setLeader(a.getId(), u.getId()).getLeaderName());
		assertNull(depService.setLeader(a.getId(), null).getLeaderName());
		assertNull(depService.setLeader("", u.getId()));
		// setAdmChildren replaces the whole set of children: after the second call, b no longer
		// has root as its adm parent.
		depService.setAdmChildren(root.getId(), a.getId() + "," + b.getId());
		assertEquals(root.getId(), depService.findById(b.getId()).getAdmParent().getId());
		depService.setAdmChildren(root.getId(), a.getId());
		assertNull(depService.findById(b.getId()).getAdmParent());
		assertEquals(1, (int) inTx(s -> depService.findById(root.getId()).getAdmChildList().size()));
		Role role = depService.getDepDefaultRole(a);
		assertTrue(sysFacade.getRoleCodesByRoleIds(role.getId()).contains(role.getCode()));
		// o owns four departments: root, a, b and a1.
		assertEquals(4, depService.findByFilter((r, q, cb) -> cb.equal(r.get("organization"), o)).size());
		assertEquals(1, depService.delete(b.getId()));
		assertNull(depService.findByCode(p + "b"));
		assertEquals(2, depService.batchDelete(a.getId() + "," + a1.getId()));
		// Once b, a and a1 are deleted, only the root remains under itself.
		assertEquals(Sets.newHashSet(root.getId()), sysFacade.getDepWithChildren(root.getId()));
	}

	@Test
	public void positionsJson() {
		Organization o = org(uniq("o"), false);
		String depId = depService.findByCode(o.getCode()).getId();
		Position x = pos(uniq("x"), null), y = pos(uniq("y"), null);
		// The unknown id is skipped, so the JSON holds two entries, each with only id and name; an
		// empty department id gives "[]".
		depService.setPositions(depId, x.getId() + "," + y.getId() + ",nope");
		List<?> json = JsonMapper.getInstance().fromJson(depService.getPositionJsonByDepId(depId), List.class);
		assertEquals(2, json.size());
		assertEquals(Sets.newHashSet("id", "name"), ((Map<?, ?>) json.get(0)).keySet());
		assertEquals("[]", depService.getPositionJsonByDepId(""));
	}

	@Test
	public void depIdsAndNamesForSignedInUser() {
		String p = uniq("d");
		Organization o = org(p, false);
		Department root = depService.findByCode(p), a = dep(o, root, p + "a"), b = dep(o, root, p + "b");
		Department a1 = dep(o, a, p + "a1");
		// The user is in department a; once signed in, the flagged queries and getDepTree leave
		// out b, the branch the user is not in.
		User u = newUser(uniq("n"), a, null);
		signIn(u.getAccount(), "pw");
		assertEquals(Sets.newHashSet(root.getId(), a.getId(), a1.getId()), depService.getDepWithChildren(root.getId(), true));
		assertEquals(Sets.newHashSet("n" + p, "n" + p + "a", "n" + p + "a1"),
				sysFacade.getDepNameWithChildren(root.getId(), true));
		List<Department> tree = depService.getDepTree(o.getId());
		assertEquals(a.getId(), tree.get(0).getChildList().get(0).getId());
		assertEquals(1, tree.get(0).getChildList().size());
	}

	@Test
	public void admOrgCodesDepartmentsAndLeader() {
		String p = uniq("");
		AdmOrg a = adm("大区" + p), b = adm("大区" + p);
		// Codes from the name: "大区" plus p gives "dq" plus p, and the clash gets -1.
		assertEquals("dq" + p, a.getCode());
		assertEquals("dq" + p + "-1", b.getCode());
		a.setName("n" + p);
		admService.updateAdmOrg(a);
		assertEquals(a.getId(), admService.findByName("n" + p).getId());
		assertEquals(b.getId(), admService.findByCode(b.getCode()).getId());
		assertNull(admService.findById(""));
		Organization o = org(uniq("o"), false);
		Department d = depService.findByCode(o.getCode());
		Department d2 = dep(o, d, uniq("c"));
		// setDepartment replaces the org's departments, so d loses its link on the second call.
		admService.setDepartment(a.getId(), d.getId() + "," + d2.getId());
		assertEquals(a.getId(), depService.findById(d.getId()).getAdmOrg().getId());
		admService.setDepartment(a.getId(), d2.getId());
		assertNull(depService.findById(d.getId()).getAdmOrg());
		assertEquals(1, (int) inTx(s -> admService.findById(a.getId()).getDepList().size()));
		User u = newUser(uniq("n"), null, null);
		admService.setLeader(a.getId(), u.getId());
		assertEquals(u.getId(), admService.findById(a.getId()).getLeaderId());
		// deleteAdmOrg returns 1 for a and 0 for an unknown id.
		assertEquals(1, admService.deleteAdmOrg(a.getId()));
		assertEquals(0, admService.deleteAdmOrg("nope"));
		assertNull(admService.findByName("n" + p));
	}

	@Test
	public void positionCodesLookupAndDelete() {
		String p = uniq("");
		// b passes an empty id and is still saved as a new position, taking the -1 suffix.
		Position a = pos("经理" + p, null), b = pos("经理" + p, "");
		assertEquals("jl" + p, a.getCode());
		assertEquals("jl" + p + "-1", b.getCode());
		b.setName("副" + p);
		posService.save(b);
		a.setDescription("d");
		posService.updatePosition(a);
		// Renaming b through save keeps its code, and updatePosition stores a's description.
		assertEquals("jl" + p + "-1", posService.findByName("副" + p).getCode());
		assertEquals("d", posService.findById(a.getId()).getDescription());
		assertEquals(a.getId(), posService.findByCode("jl" + p).getId());
		// Excluding a's own id hides it; excluding b's finds a.
		assertNull(posService.findByName("经理" + p, a.getId()));
		assertEquals(a.getId(), posService.findByName("经理" + p, b.getId()).getId());
		Specification<Position> spec = (r, q, cb) -> cb.like(r.get("code"), "jl" + p + "%");
		// Sorted by code descending, the -1 code comes before the plain one.
		assertEquals(b.getId(), posService.findByFilter(spec, new Sort(Sort.Direction.DESC, "code")).get(0).getId());
		assertEquals(2, posService.findByFilter(spec, new PageRequest(0, 1)).getTotalElements());
		assertEquals(1, posService.delete(a.getId()));
		// The unknown id is skipped, so only b counts.
		assertEquals(1, posService.batchDelete(b.getId() + ",nope"));
		assertNull(posService.findByCode("jl" + p));
		assertNull(posService.findByName("副" + p));
	}

	private AdmOrg adm(String name) {
		AdmOrg a = new AdmOrg();
		a.setName(name);
		return admService.addAdmOrg(a);
	}
}
