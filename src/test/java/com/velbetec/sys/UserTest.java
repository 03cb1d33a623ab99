/*
 * Integration tests for creating, finding, changing and deleting users through the user service,
 * facade and DAOs. They expect new users to get a password hashed by ShiroKit.md5 with the
 * account, the creator's id and roles built from department and position names; registration to
 * refuse a known phone or account; lookups by id, account, phone, WeChat id, position and filter;
 * ordered paging of ids; organisation changes recorded once in the history and log tables; soft
 * deletion; and a bulk password reset.
 */
package com.velbetec.sys;

import static org.junit.Assert.*;

import java.util.*;
import java.util.stream.Collectors;

import com.velbetec.TestSupport;
import com.velbetec.auth.ShiroKit;
import com.velbetec.base.model.Pager;
import com.velbetec.sys.api.UserFacade;
import com.velbetec.sys.dao.*;
import com.velbetec.sys.entity.*;
import com.velbetec.sys.model.UserModel;
import com.velbetec.sys.service.*;
import com.velbetec.sys.utils.DictUtil;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort.Direction;

public class UserTest extends TestSupport {

	@Autowired
	private UserService userService;
	@Autowired
	private UserFacade userFacade;
	@Autowired
	private PositionService posService;
	@Autowired
	private OrgService orgService;
	@Autowired
	private UserDao userDao;
	@Autowired
	private UserHistoryDao hiDao;
	@Autowired
	private LogDao logDao;
	@Autowired
	private DictService dictService;

	/**
	 * Persists a position with a unique name; the department role names checked below include that
	 * name.
	 */
	private Position pos() {
		Position p = new Position();
		p.setName(uniq("岗"));
		return posService.addPosition(p);
	}

	/**
	 * Runs inside inTx because it walks the user's role list; compares by name since the expected
	 * department roles are known only by name.
	 */
	private Set<String> roleNames(String userId) {
		return inTx(s -> userService.findById(userId).getRoleList().stream().map(Role::getName).collect(Collectors.toSet()));
	}

	@Test
	public void addUserHashesPasswordAndGivesDepartmentRoles() {
		User creator = newUser("creator", null, null);
		// Signed in as creator so the new user's creator id can be checked.
		signIn(creator.getAccount(), "pw");
		Department d = newDep(null);
		Position p = pos();
		User u = newUser("张三", d, p);
		// The stored value is md5 of the plain password with the account, never the plain text.
		assertEquals(ShiroKit.md5("pw", u.getAccount()), u.getPassword());
		assertEquals(creator.getId(), u.getCreateUserId());
		assertEquals("user-regist", u.getType().getCode());
		// Two roles are expected: department name plus 全员, and department name plus position name.
		assertEquals(new HashSet<>(Arrays.asList(d.getName() + "全员", d.getName() + p.getName())), roleNames(u.getId()));

		// Only a phone and a department name are given: the account is expected to come from the
		// phone, the department to be found by name, and the type to be the dict saved just below.
		UserModel m = new UserModel();
		m.setCellphone(uniq("139"));
		m.setDepName(d.getName());
		Dict staff = new Dict();
		staff.setName("内部员工");
		staff = dictService.saveDict(staff);
		UserModel saved = userFacade.saveUser(m);
		assertEquals(m.getCellphone(), saved.getAccount());
		assertEquals(staff.getCode(), saved.getTypeCode());
		assertEquals(d.getId(), saved.getDepId());
		signOut();
		// No password was given, so the new user signs in with AppInit's default password.
		signIn(saved.getAccount(), com.velbetec.common.AppInit.getUserDefaultPassword());
	}

	@Test
	public void registRefusesKnownPhoneOrAccount() {
		User u = new User();
		u.setCellphone(uniq("138"));
		u.setPassword("pw");
		// regist answers with a map whose data entry holds the added user and whose msg entry
		// holds a refusal.
		User added = (User) userService.regist(u).get("data");
		assertEquals(u.getCellphone(), added.getAccount());
		assertEquals(ShiroKit.md5("pw", added.getAccount()), added.getPassword());

		User again = new User();
		again.setCellphone(u.getCellphone());
		Map<String, Object> r = userService.regist(again);
		assertEquals("该手机号已经注册过！", r.get("msg"));
		assertNull(r.get("data"));
		// A fresh phone but an existing account is refused on the account instead.
		again.setCellphone(uniq("137"));
		again.setAccount(u.getCellphone());
		r = userService.regist(again);
		assertEquals("账号已存在！", r.get("msg"));
		assertNull(r.get("data"));
	}

	@Test
	public void findUsers() {
		Department parent = newDep(null), child = newDep(parent);
		Position p = pos();
		User a = newUser(uniq("甲"), parent, p), b = newUser(uniq("乙"), child, null), c = new User();
		c.setAccount(uniq("c"));
		c.setCellphone(uniq("136"));
		c.setWechatServiceId(uniq("ws"));
		c.setWechatEnterpriseId(uniq("we"));
		c.setWechatOpenPlatformId(uniq("wo"));
		c.setRelEntityName(User.class.getName());
		c.setSex("女");
		c.setType(DictUtil.getDict("yg", "员工", ""));
		c.setUsername(uniq("丙"));
		// c is saved straight through the DAO, bypassing the service's role and password steps.
		String cid = userDao.save(c).getId(), ab = a.getId() + "," + b.getId();
		assertEquals(a.getUsername(), userService.findById(a.getId()).getUsername());
		assertNull(userService.findById(" "));
		// findByAccount's result carries the user as its relative object.
		assertEquals(cid, ((User) userService.findByAccount(c.getAccount()).getRelativeObj()).getId());
		assertNull(userService.findByAccount(uniq("none")));
		assertEquals(2, userService.findByIds(ab).size());
		assertEquals(cid, userService.findByPhone(c.getCellphone()).getId());
		// The type argument selects the id matched: 2 the service id, 1 the enterprise id, 3 the
		// open-platform id.
		assertEquals(cid, userService.getUserByWechatId(c.getWechatServiceId(), "2").getId());
		assertEquals(cid, userService.getUserByWechatId(c.getWechatEnterpriseId(), "1").getId());
		assertEquals(cid, userFacade.getUserByWechatId(c.getWechatOpenPlatformId(), "3").getId());
		assertEquals(cid, userFacade.findByAccount(c.getAccount()).getId());
		assertEquals(p.getName(), userFacade.findUserModelById(a.getId()).getPosName());
		assertEquals(2, userFacade.findUserModelByIds(ab).size());
		assertEquals(a.getId(), userService.findByPositionName(p.getName()).get(0).getId());
		assertEquals(a.getId(), userDao.finByPositionId(p.getId()).get(0).getId());
		UserModel f = new UserModel();
		f.setDepId(parent.getId());
		// Filtering by parent also returns b from the child department.
		assertEquals(new HashSet<>(Arrays.asList(a.getId(), b.getId())), userFacade.getUserIdsByFilter(f));
		f.setDepId(null);
		f.setSex("女");
		// Dropping the first character of the name still matches, so the username filter matches a
		// part of the name.
		f.setUsername(c.getUsername().substring(1));
		assertEquals(cid, userFacade.getUserModelsByFilter(f).get(0).getId());
		assertEquals(Arrays.asList(cid), userFacade.getUserIdsByFilter(f, new PageRequest(0, 5)).getRows());
		// The specification matches only b, the user in child.
		assertEquals(1, userService.findAllUsers((r, q, cb) -> cb.equal(r.get("department"), child), null).size());
		assertTrue(userService.findAllEmpleeys().stream().anyMatch(x -> x.getId().equals(cid)));
		// Only checked not to throw.
		userService.testBaseDao();
	}

	@Test
	public void pagedIdsKeepAskedOrderFromFirstPage() {
		Department d = newDep(null);
		// Created out of name order, so the returned order can only come from the sort.
		User b = newUser("b", d, null), c = newUser("c", d, null), a = newUser("a", d, null);
		UserModel f = new UserModel();
		f.setDepId(d.getId());
		Pager p = userFacade.getUserIdsByFilter(f, new PageRequest(0, 2, Direction.ASC, "username"));
		assertEquals(3, p.getTotal());
		// Page 0 of size 2: ascending gives a and b while the total still counts all three.
		assertEquals(Arrays.asList(a.getId(), b.getId()), p.getRows());
		p = userFacade.getUserIdsByFilter(f, new PageRequest(0, 2, Direction.DESC, "username"));
		assertEquals(Arrays.asList(c.getId(), b.getId()), p.getRows());
	}

	@Test
	public void changeUsersAndSoftDelete() throws Exception {
		Department d1 = newDep(null), d2 = newDep(null);
		Position p = pos();
		User u = newUser("u", d1, null), sup = newUser("sup", null, null);
		u.setUsername("u2");
		assertEquals("u2", userService.updateUser(u).getUsername());
		UserModel m = userFacade.findUserModelById(u.getId());
		m.setSuperiorId(sup.getId());
		// A type code never saved as a dict is still returned by the update.
		m.setTypeCode(uniq("t"));
		UserModel um = userFacade.updateUser(m);
		assertEquals(sup.getId(), um.getSuperiorId());
		assertEquals(m.getTypeCode(), um.getTypeCode());
		Organization org = new Organization();
		org.setName(uniq("机构"));
		org = orgService.save(org);
		// Counts taken before the organisation changes, to measure how many rows they add.
		long his = hiDao.count(), logs = logDao.count();
		assertEquals(1, userService.findUserRoleCodes(u.getId()).size());
		// Two identical calls must add one history row and one log row, so the repeat records
		// nothing.
		for (int i = 0; i < 2; i++) {
			userFacade.updateOrgInfo(u.getId(), org.getId(), d2.getId(), p.getId());
		}
		assertEquals(his + 1, hiDao.count());
		assertEquals(logs + 1, logDao.count());
		// One role before, three after: the old department's role is kept and the new department
		// and position role added.
		assertTrue(roleNames(u.getId()).containsAll(Arrays.asList(d1.getName() + "全员", d2.getName() + p.getName())));
		assertEquals(3, userService.findUserRoleCodes(u.getId()).size());
		assertEquals(org.getId(), userService.findById(u.getId()).getOrganization().getId());
		userService.updateDepOrPhone(u.getId(), d1.getId(), "123");
		// Moving back to d1 with a new phone adds one more history row.
		assertEquals(his + 2, hiDao.count());
		userService.updateCellPhone(u.getId(), "456");
		// An unknown id is accepted without an exception.
		userService.updateCellPhone(uniq("none"), "789");
		Organization o2 = new Organization();
		o2.setName(uniq("机构"));
		// An unsaved organisation is passed; its name is read back below.
		userService.setOrganization(u.getId(), o2);
		assertEquals(1, (int) userFacade.updateHeadIcon(u.getAccount(), "h1"));
		// A null head icon leaves the earlier h1 in place, as the check below shows.
		userService.updateWechatIdAndHeadIcon(u.getAccount(), "wx", null);
		User x = userService.findById(u.getId());
		assertEquals(d1.getId(), x.getDepartment().getId());
		assertEquals("456", x.getCellphone());
		assertEquals(o2.getName(), x.getOrganization().getName());
		assertEquals("h1wx", x.getHeadIcon() + x.getWechatServiceId());
		// An empty password or an unknown id changes no row.
		assertEquals(0, userService.updatePassword("", u.getId()));
		assertEquals(0, userService.updatePassword("np", uniq("none")));
		assertEquals(1, userService.updatePassword("np", u.getId()));
		signIn(u.getAccount(), "np");

		// Deletion is soft: the user disappears from the account lookup but is still found by id
		// with del set to 1.
		assertEquals(1, userService.deleteUser(u.getId()));
		assertNull(userService.findByAccount(u.getAccount()));
		assertEquals(1, (int) userService.findById(u.getId()).getDel());
		// Ids may be quoted in the list; the unknown one deletes nothing, so the count is 1.
		assertEquals(1, userService.batchDelete(sup.getId() + ",'" + uniq("x") + "'"));
		// findByIds leaves deleted users out.
		assertTrue(userService.findByIds(sup.getId()).isEmpty());
	}

	@Test
	public void resetPasswordGivesEveryUser111111() throws Exception {
		User u = newUser("r", null, null);
		userService.resetPassword();
		// the reset runs on its own thread: wait until every user has the new password
		for (int i = 0; i < 150 && !userDao.findAll().stream().allMatch(x -> ShiroKit.md5("111111", x.getAccount()).equals(x.getPassword())); i++) {
			// At most 150 waits of 200 ms, about 30 seconds; if the reset is not done by then, the
			// sign-in below fails.
			Thread.sleep(200);
		}
		signIn(u.getAccount(), "111111");
	}
}
