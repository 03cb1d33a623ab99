/*
 * Spring service for user accounts, backed by UserDao and JPA queries. It handles registration,
 * password hashing and checks, role and permission lookup, delegation, reporting lines and
 * department-scoped data ranges. Wherever this class encrypts or checks a password, it calls
 * EncryptUtil.encrypt with the user's account as the second argument, so registration, login
 * checks, password updates and the bulk reset all depend on the account staying the same. Role and
 * permission lookups accept either a user id or an account and merge direct roles with roles held
 * through groups. Department-scope methods combine the user's own department tree with departments
 * attached to the user's roles.
 */
package com.velbetec.sys.service.impl;

import com.velbetec.auth.AuthClient;
import com.velbetec.auth.AuthUser;
import com.velbetec.auth.SSOResponses;
import com.velbetec.base.model.Pager;
import com.velbetec.common.AppInit;
import com.velbetec.common.JsonMapper;
import com.velbetec.sys.dao.OrgDao;
import com.velbetec.sys.dao.PositionDao;
import com.velbetec.sys.dao.UserDao;
import com.velbetec.sys.dao.UserHistoryDao;
import com.velbetec.sys.entity.Department;
import com.velbetec.sys.entity.Dict;
import com.velbetec.sys.entity.DictType;
import com.velbetec.sys.entity.Group;
import com.velbetec.sys.entity.Log;
import com.velbetec.sys.entity.Organization;
import com.velbetec.sys.entity.Position;
import com.velbetec.sys.entity.Resource;
import com.velbetec.sys.entity.Role;
import com.velbetec.sys.entity.User;
import com.velbetec.sys.entity.UserHistory;
import com.velbetec.sys.model.BaseEntity;
import com.velbetec.sys.model.SysExecption;
import com.velbetec.sys.model.UserModel;
import com.velbetec.sys.service.DepService;
import com.velbetec.sys.service.LogService;
import com.velbetec.sys.service.OrgService;
import com.velbetec.sys.service.PositionService;
import com.velbetec.sys.service.RoleService;
import com.velbetec.sys.service.RunAsService;
import com.velbetec.sys.service.UserService;
import com.velbetec.sys.utils.DictUtil;
import com.velbetec.util.EncryptUtil;
import com.velbetec.util.ResponseUtil;
import com.velbetec.util.SpringContextHolder;
import com.velbetec.util.StringUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.transaction.Transactional;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.IncorrectCredentialsException;
import org.apache.shiro.authc.UnknownAccountException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;

@SuppressWarnings("unchecked")
@Service("userService")
public class UserServiceImpl implements UserService {

	protected Logger logger = LoggerFactory.getLogger(getClass());
	@Autowired
	private UserDao userDao;
	@Autowired
	private OrgDao orgDao;
	@Autowired
	private DepService depService;
	@Autowired
	private OrgService orgService;
	@Autowired
	private LogService logService;
	@Autowired
	private UserHistoryDao userHiDao;
	@Autowired
	private PositionDao posDao;
	@Autowired
	private RoleService roleService;
	@Autowired
	private RunAsService runAsService;
	@Autowired
	private PositionService posService;
	/**
	 * The service's own Spring bean. getAuthUser calls findByAccount through it, and
	 * findMnageredDepIds calls findUser through it, so those calls reach the Spring-managed
	 * instance rather than this.
	 */
	@Autowired
	private UserService userService;

	@Override
	public Page<User> findByFilter(Specification<User> spec, Pageable pageRequest) {
		return userDao.findAll(spec, pageRequest);
	}

	/**
	 * Fills in the creator and creation time, defaults the user type, encrypts the password keyed
	 * by the account and adds department roles before saving. The account must be set before this
	 * call, because getAuthUser later encrypts the typed password with the stored account and
	 * compares the two.
	 */
	@Override
	public User addUser(User user) {
		user.setCreateUser(AuthUser.getCurrentUser());
		user.setCreateDate(new Date());
		
		
		// Both the dict type and the dict are looked up through DictUtil by these codes. When the
		// dict exists it is linked to the user-type dict type, and it is only applied when the
		// incoming user has no type.
		DictType type = DictUtil.getDictType("type-user", "用户类型", "");
		
		Dict dict = DictUtil.getDict("user-regist", "user-regist", "");
		if(dict!=null) {
			dict.setType(type);
		}
		
		if (user.getType() == null) {
			user.setType(dict);
		}
		
		user.setPassword(EncryptUtil.encrypt(user.getPassword(), user.getAccount()));
		// Default roles are derived from the department's name, so users created without a
		// department get no default roles.
		if (user.getDepartment() != null) {
			setDefaultRoles(user);
		}
		return userDao.save(user);
	}

	/**
	 * Adds a role named after the department name plus a fixed suffix. When a position is set, it
	 * also adds a role named by the department name followed by the position name; for example,
	 * department Sales with position Manager yields the role SalesManager. A role missing by name
	 * is created as a system role first, so the user ends up holding each derived role.
	 */
	private void setDefaultRoles(User user) {
		if (user.getDepartment() == null) {
			return;
		}
		Department dep = depService.findById(user.getDepartment().getId());
		String roleName = dep.getName() + "全员";
		setRolesByName(user, roleName);

		// 添加部门岗位角色
		if (user.getPosition() != null) {
			Position pos = posService.findById(user.getPosition().getId());
			roleName = dep.getName() + pos.getName();
			setRolesByName(user, roleName);
		}
	}

	private void setRolesByName(User user, String roleName) {
		Role role = roleService.findByName(roleName);
		if (role == null) {
			role = roleService.addSysRole(roleName, "系统角色 ");
		}
		// The role list is only added to, never cleared here, so roles from a previous department
		// or position stay on the user.
		user.getRoleList().add(role);
	}

	/**
	 * Saves through the DAO's saveAfterClearCache rather than plain save.
	 */
	@Override
	public User updateUser(User user) {
		return userDao.saveAfterClearCache(user);
	}

	/**
	 * Returns 0 for a blank password, a blank id or an unknown user; otherwise it returns the
	 * count userDao.updateUser reports. The new password is encrypted with the stored account,
	 * matching what getAuthUser checks.
	 */
	@Override
	public int updatePassword(String password, String id) {
		if (StringUtils.isNotValid(password) || StringUtils.isNotValid(id)) {
			return 0;
		}
		User user = this.findById(id);
		if (user == null) {
			return 0;
		}
		String account = user.getAccount();
		String newPwd = EncryptUtil.encrypt(password, account);
		return userDao.updateUser(newPwd, id);
	}

	@Override
	public User findById(String id) {
		// Blank ids return null before reaching the DAO.
		if (StringUtils.isNotValid(id)) {
			return null;
		}
		return userDao.findOne(id);
	}

	/**
	 * Besides the lookup, attaches the entity named by the user's relEntityName, loaded with the
	 * user's own id through findRelativeObj.
	 */
	@Override
	public User findByAccount(String account) {
		if (StringUtils.isNotValid(account)) {
			return null;
		}
		User user = userDao.findByAccount(account);
		if (user == null) {
			return null;
		}

		user.setRelativeObj(this.findRelativeObj(user.getId(), user.getRelEntityName()));

		JsonMapper.getInstance().toJson(user);
		System.out.println("user=" + user.getUsername());
		return user;
	}

	@Override
	public int deleteUser(String id) {
		return this.userDao.deleteById(id);
	}

	/**
	 * Replaces the user's whole role set with the roles found for roleIds. It then evicts every
	 * usercache entry, so cached role codes and permissions for all users are rebuilt on the next
	 * request.
	 */
	@Override
	@CacheEvict(value = "usercache", allEntries = true)
	public void setRoles(String userId, String roleIds) {
		// 先修改多对多中间表，再更新user
		User user = userDao.findOne(userId);
		List<Role> newRoles = roleService.findByIds(roleIds);
		user.getRoleList().clear();
		user.getRoleList().addAll(newRoles);
		userDao.save(user);
	}

	@Override
	public int batchDelete(String ids) {
		Set<String> idSet = StringUtils.sqlStrsToSet(ids);
		return userDao.batchDelete(idSet);
	}

	/**
	 * Returns the first match when several users share a phone, and null when none do; regist uses
	 * this for its duplicate check.
	 */
	@Override
	public User findByPhone(String phone) {
		List<User> users = userDao.findByPhone(phone);
		if (users.size() > 0) {
			return users.get(0);
		}
		return null;
	}

	/**
	 * Loads an entity by fully qualified class name and id through the user DAO's EntityManager. A
	 * blank name returns null; an unknown class prints the stack trace and also returns null.
	 */
	@Override
	public Object findRelativeObj(String id, String className) {
		if (StringUtils.isBlank(className)) {
			return null;
		}
		Object obj = null;
		Class<?> clz;
		try {
			clz = Class.forName(className);

			EntityManager em = userDao.getEntityManager();
			obj = em.find(clz, id);

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * Accepts either an id or an account: the id lookup is tried first, and the account lookup
	 * only if that finds nothing. Returns null for a blank argument and an empty set for an
	 * unknown user. Otherwise it returns the union of direct roles and the roles of every group
	 * the user belongs to, with duplicates collapsed by the set.
	 */
	@Override
	public Set<Role> findUserRoles(String userId) {
		if (StringUtils.isBlank(userId)) {
			return null;
		}
		User user = userDao.findOne(userId);
		if (user == null) {
			user = userDao.findByAccount(userId);
		}
		Set<Role> roleSet = Sets.newHashSet();
		if (user == null) {
			return roleSet;
		}
		// 用户角色
		roleSet.addAll(user.getRoleList());
		// 组角色添加进去
		for (Group g : user.getGroupList()) {
			roleSet.addAll(g.getRoleList());
		}

		return roleSet;
	}

	/**
	 * Collects the resources of every role returned by findUserRoles, so group roles contribute
	 * resources too. Blank input returns null.
	 */
	@Override
	public Set<Resource> findUserResources(String userId) {
		if (StringUtils.isBlank(userId)) {
			return null;
		}
		User user = userDao.findOne(userId);
		if (user == null) {
			user = userDao.findByAccount(userId);
		}
		Set<Role> roleSet = this.findUserRoles(userId);
		Set<Resource> reses = Sets.newHashSet();
		for (Role r : roleSet) {
			reses.addAll(r.getResourceList());
		}
		return reses;
	}

	/**
	 * Uses the same id-then-account fallback as findUserRoles and returns null when neither
	 * matches.
	 */
	@Override
	public User findUser(String userIdOrAccount) {
		User user = userDao.findOne(userIdOrAccount);
		if (user == null) {
			user = userDao.findByAccount(userIdOrAccount);
		}
		return user;
	}

	/**
	 * Cached per argument under the key role- plus the argument, and not cached for null. An
	 * unknown user caches an empty set. Only setRoles and updateOrgInfo clear this cache, both by
	 * evicting all entries.
	 */
	@Cacheable(value = "usercache", key = "'role-'+#userIdOrAccount", condition = "#userIdOrAccount!=null")
	@Override
	public Set<String> findUserRoleCodes(String userIdOrAccount) {
		Set<String> roles = Sets.newHashSet();

		Set<Role> roleSet = findUserRoles(userIdOrAccount);
		if (roleSet == null) {
			return roles;
		}

		for (Role r : roleSet) {
			if (r.getClass() != null) {
				roles.add(r.getCode());
			}
		}
		return roles;
	}

	/**
	 * Cached under res- plus the argument. Resources with no permission string are left out, so a
	 * user whose resources all lack one gets an empty set.
	 */
	@Cacheable(value = "usercache", key = "'res-'+#userIdOrAccount", condition = "#userIdOrAccount!=null")
	@Override
	public Set<String> findUserResPermissons(String userIdOrAccount) {
		logger.debug("重新获取权限");
		Set<Resource> reses = findUserResources(userIdOrAccount);
		Set<String> permissions = Sets.newHashSet();
		if (reses == null) {
			return permissions;
		}

		for (Resource r : reses) {
			if (r.getPermission() != null) {
				permissions.add(r.getPermission());
			}
		}
		return permissions;
	}

	/**
	 * Asks the CAS server configured in AppInit for a ticket-granting ticket, posting to its
	 * /postlogin path with the /shiro-cas path as service, and parses the JSON reply into
	 * SSOResponses. Any exception, from the network or from parsing, is printed and produces a
	 * null result, so callers must handle null.
	 */
	@Override
	public SSOResponses getAuthResult(String account, String password) {

		String casServer = AppInit.getCasServer();
		String server = casServer + "/postlogin";
		String service = casServer + "/shiro-cas";

		SSOResponses sr = null;
		try {
			String resp = AuthClient.getTicketGrantingTicket(server, account, password, service);
			sr = JsonMapper.getInstance().fromJson(resp, SSOResponses.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sr;
	}

	/**
	 * Makes the same CAS exchange as getAuthResult but sends no password, passing the WeChat id
	 * and type instead. Failures also yield null.
	 */
	@Override
	public SSOResponses getAuthByWechatId(String account, String wechatId, String wechatType) {

		String casServer = AppInit.getCasServer();
		String server = casServer + "/postlogin";
		String service = casServer + "/shiro-cas";

		SSOResponses sr = null;
		try {
			String resp = AuthClient.getTicketGrantingTicket(server, account, null, wechatId, wechatType,
					service);
			sr = JsonMapper.getInstance().fromJson(resp, SSOResponses.class);
			if ("success".equals(sr.getResult())) {
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return sr;
	}

	/**
	 * Type 2 searches the service-provider id, type 1 the enterprise id and type 3 the
	 * open-platform id. Any other type leaves the list empty and returns null. The first match
	 * wins when several users share an id.
	 */
	@Override
	public User getUserByWechatId(String wechatId, String wechatType) {

		List<User> users = Lists.newArrayList();
		// 微信服务商id获取
		if ("2".equals(wechatType)) {
			users = userDao.geUserByWechatServiceId(wechatId);

		}
		// 微信企业id获取
		if ("1".equals(wechatType)) {
			users = userDao.geUserByWechatEnterpriseId(wechatId);

		}

		if ("3".equals(wechatType)) {
			users = userDao.geUserByWechatOpenPlatformId(wechatId);

		}
		if (users.size() > 0) {
			return users.get(0);
		}

		return null;
	}

	/**
	 * Checks the password by encrypting the given one with the stored account and comparing it to
	 * the stored value. Every failure inside, including the unknown-account and wrong-password
	 * exceptions thrown here, is caught and replaced by SysExecption, so callers see one exception
	 * type for all failures.
	 */
	@Override
	public User getAuthUser(String account, String password) throws AuthenticationException {
		User user = null;
		try {
			user = userService.findByAccount(account);
			if (user == null) {
				throw new UnknownAccountException();
			}
			String encryptedPwd = EncryptUtil.encrypt(password, user.getAccount());
			if (!encryptedPwd.equals(user.getPassword())) {
				throw new IncorrectCredentialsException();
			}
			return user;

		} catch (Exception e) {
			e.printStackTrace();
			throw new SysExecption("认证失败!");
		}

	}

	/**
	 * Authenticates through CAS via getAuthByWechatId. Only when the result is success does it
	 * look the user up, and it uses the login name CAS returned rather than the account passed in;
	 * otherwise it returns null.
	 */
	@Override
	public User getAuthUser(String account, String wechatId, String wechatType) {
		SSOResponses sr = this.getAuthByWechatId(account, wechatId, wechatType);
		if (sr == null) {
			return null;
		}
		User user = null;
		if ("success".equals(sr.getResult())) {
			user = userDao.findByAccount(sr.getLoginname());
		}
		return user;
	}

	/**
	 * Returns the first of the user's direct roles whose type code is role-identity, or null.
	 * Roles held through groups are not searched.
	 */
	@Override
	public Role getIdentityRole(String userId) {
		if (StringUtils.isNotValid(userId)) {
			return null;
		}
		User user = userDao.findOne(userId);
		Set<Role> roles = user.getRoleList();
		for (Role role : roles) {
			if ("role-identity".equals(role.getType().getCode())) {

				return role;
			}
		}
		return null;
	}

	/**
	 * Creates a run-as relation from the current user to each listed id. Pairs that already exist
	 * are skipped, so repeated calls add no duplicates.
	 */
	@Override
	public void setDelegateUsers(String toUserIds) {
		UserModel fromUser = AuthUser.getCurrentUser();
		String fromUserId = fromUser.getId();
		Set<String> ids = StringUtils.sqlStrsToSet(toUserIds);
		for (String id : ids) {
			if (!runAsService.exists(fromUserId, id)) {
				runAsService.grantRunAs(fromUserId, id);
			}
		}
	}

	/**
	 * Revokes the relation from the current user to each listed id, without checking first whether
	 * it exists.
	 */
	@Override
	public void removeDelegateUser(String toUserIds) {
		UserModel fromUser = AuthUser.getCurrentUser();
		Set<String> ids = StringUtils.sqlStrsToSet(toUserIds);
		for (String id : ids) {
			runAsService.revokeRunAs(fromUser.getId(), id);
		}
	}

	/**
	 * Loads the users whose ids runAsService.findFromUserIds returns for this user.
	 * getDelegatedUsers does the same with findToUserIds.
	 */
	@Override
	public List<User> getDelegateUsers(String userId) {
		List<String> userIds = runAsService.findFromUserIds(userId);
		Set<String> idSet = new HashSet<>(userIds);
		return userDao.findByIds(idSet);
	}

	@Override
	public List<User> getDelegatedUsers(String userId) {
		List<String> userIds = runAsService.findToUserIds(userId);
		Set<String> idSet = new HashSet<>(userIds);
		return userDao.findByIds(idSet);
	}

	/**
	 * 按照id集合查询用户
	 */
	@Override
	public List<User> findByIds(String ids) {
		Set<String> idSet = StringUtils.sqlStrsToSet(ids);
		return userDao.findByIds(idSet);
	}

	/**
	 * A phone or account already in use is rejected with status 200, a message and no data, so
	 * callers tell failure from success by the data or message, not the code. A blank account is
	 * replaced by the cellphone before encryption, because the password is keyed by the account.
	 * Unlike addUser, no creator or default roles are set.
	 */
	@Override
	@Transactional
	public Map<String, Object> regist(User user) {
		logger.debug("用户注册！手机号：{}", user.getCellphone());
		String msg = "注册成功!";
		// 检测是否存在
		if (user.getCellphone() != null) {
			if (this.findByPhone(user.getCellphone()) != null) {
				msg = "该手机号已经注册过！";
				logger.debug("该手机号已注册!");
				return ResponseUtil.getResponse(200, msg, null);
			}
		}
		if (user.getAccount() != null) {
			if (userDao.findByAccount(user.getAccount()) != null) {
				msg = "账号已存在！";
				logger.debug("账号已存在！");
				return ResponseUtil.getResponse(200, msg, null);
			}
		}
		if (StringUtils.isNotValid(user.getAccount())) {
			user.setAccount(user.getCellphone());
		}
		user.setPassword(EncryptUtil.encrypt(user.getPassword(), user.getAccount()));

		user.setCreateDate(new Date());
		User userAdded = userDao.save(user);
		logger.debug("注册成功！");
		return ResponseUtil.getResponse(200, msg, userAdded);
	}

	@Override
	public int updateHeadIcon(String account, String headIcon) {
		return userDao.updateHeadIcon(account, headIcon);
	}

	/**
	 * An organization without a valid id is saved as new. Otherwise the stored one is loaded by id
	 * and the argument's other fields are ignored, though the log text still uses the argument's
	 * name.
	 */
	@Override
	public void setOrganization(String userId, Organization org) throws Exception {

		Organization orgDb = null;
		if (StringUtils.isNotValid(org.getId())) {
			orgDb = orgDao.save(org);
		} else {
			orgDb = orgDao.findOne(org.getId());
		}

		User user = userDao.findOne(userId);
		user.setOrganization(orgDb);

		Log log = new Log(User.class.getSimpleName(), userId, user.getUsername(), "修改机构为:" + org.getName());
		logService.addLog(log);
		userDao.save(user);

	}

	/**
	 * Saves a history snapshot of the user before any change, then applies whichever of department
	 * and phone is valid and logs the combined record. When both are given, the two parts are
	 * joined with no separator; when neither is, a history row and an empty log are still written.
	 */
	@Override
	public void updateDepOrPhone(String id, String depId, String phone) {

		User user = userDao.findOne(id);
		UserHistory userHi = User.convertToHistory(user);
		userHiDao.save(userHi);
		String record = "";
		if (StringUtils.isValid(depId)) {
			Department dep = depService.findById(depId);
			user.setDepartment(dep);
			record += "修改部门为:" + dep.getName();
		}
		if (StringUtils.isValid(phone)) {
			user.setCellphone(phone);
			record += "修改电话为:" + phone;
		}
		Log log = new Log(User.class.getSimpleName(), id, user.getUsername(), record);
		logService.addLog(log);
		userDao.save(user);
	}

	@Override
	public UserModel findUserModelById(String id) {
		if (StringUtils.isNotValid(id)) {
			return null;
		}
		User user = findById(id);
		return User.convertToUserModel(user);
	}

	@Override
	public List<UserModel> findUserModelByIds(String ids) {
		List<UserModel> ums = Lists.newArrayList();
		List<User> users = findByIds(ids);
		for (User user : users) {
			ums.add(User.convertToUserModel(user));
		}
		return ums;
	}

	@Override
	public UserModel findUserModelByAccount(String account) {
		User user = this.findByAccount(account);
		return User.convertToUserModel(user);
	}

	@Override
	public UserModel getAuthUserModel(String account, String password) {
		User user = getAuthUser(account, password);
		return User.convertToUserModel(user);
	}

	/**
	 * Returns only users holding the role directly; members who hold it through groups are not
	 * included.
	 */
	@Override
	public List<User> getUsersByRoleCode(String roleCode) {
		Role role = roleService.findByCode(roleCode);
		return role.getUserList();
	}

	/**
	 * Users are gathered into a set first, so someone holding several of the listed roles appears
	 * once. The order of the returned list follows the set, not the input.
	 */
	@Override
	public List<User> getUsersByRoleCodes(String roleCodes) {
		Set<User> userSet = Sets.newHashSet();
		Set<String> codeSet = StringUtils.sqlStrsToSet(roleCodes);
		for (String code : codeSet) {
			Role role = roleService.findByCode(code);
			userSet.addAll(role.getUserList());
		}
		return new ArrayList<User>(userSet);
	}

	/**
	 * Takes the history snapshot before changing anything, but saves it only if organization,
	 * department or position actually differs according to BaseEntity.isNotEqual. On a change,
	 * default roles for the new department and position are added and a record is logged; a
	 * cleared value is logged as 空, for example 修改部门为:空;. The annotation evicts all usercache
	 * entries on every call.
	 */
	@Override
	@CacheEvict(value = "usercache", allEntries = true)
	public void updateOrgInfo(String userId, String orgId, String depId, String posId) {

		User user = userDao.findOne(userId);
		UserHistory userHi = User.convertToHistory(user);
		Organization org = orgService.findById(orgId);
		Department dep = depService.findById(depId);
		Position pos = posService.findById(posId);

		String record = "";
		boolean updated = false;
		if (BaseEntity.isNotEqual(user.getOrganization(), org)) {
			user.setOrganization(org);
			record += "修改机构为:" + (org == null ? "空" : org.getName()) + ";";
			updated = true;
		}
		if (BaseEntity.isNotEqual(user.getDepartment(), dep)) {
			user.setDepartment(dep);
			record += "修改部门为:" + (dep == null ? "空" : dep.getName()) + ";";
			updated = true;
		}

		if (BaseEntity.isNotEqual(user.getPosition(), pos)) {
			user.setPosition(pos);
			record += "修改岗位为:" + (pos == null ? "空" : pos.getName()) + ";";
			updated = true;
		}

		if (updated) {
			userHiDao.save(userHi);
			setDefaultRoles(user);
			Log log = new Log(User.class.getSimpleName(), user.getId(), user.getUsername(), record);
			logService.addLog(log);
			userDao.save(user);
		}
	}

	@Override
	public void updateCellPhone(String id, String phone) {
		User user = this.findById(id);
		if (user != null) {
			user.setCellphone(phone);
			userDao.save(user);
		}
	}

	@Override
	public Set<String> getUserIdsByFilter(UserModel userModel) {

		// Runs the unpaged filter of getUserList and keeps only the ids.
		List<User> users = getUserList(userModel);
		Set<String> userIds = Sets.newHashSet();
		for (User user : users) {
			userIds.add(user.getId());
		}
		return userIds;
	}

	/**
	 * Builds a JPQL query from whichever filters in the model are valid; starting with 1=1 lets
	 * every filter append the same way with and. Username matches as a substring, account and sex
	 * match exactly, and depId widens to that department and its descendants via
	 * getDepWithChildren. Each appended :name is bound from the params map, so the two must stay
	 * in step.
	 */
	private List<User> getUserList(UserModel userModel) {
		EntityManager em = userDao.getEntityManager();
		String userName = userModel.getUsername();
		String account = userModel.getAccount();
		String sex = userModel.getSex();
		String depName = userModel.getDepName();
		String depId = userModel.getDepId();

		StringBuilder sql = new StringBuilder("select t from User t where 1=1 and del=0");
		Map<String, Object> params = new HashMap<>();
		if (StringUtils.isValid(userName)) {
			sql.append(" and t.username like :username");
			params.put("username", "%" + userName + "%");
		}
		if (StringUtils.isValid(account)) {
			sql.append(" and t.account=:account");
			params.put("account", account);
		}
		if (StringUtils.isValid(sex)) {
			sql.append(" and t.sex=:sex");
			params.put("sex", sex);
		}
		if (StringUtils.isValid(depName)) {
			sql.append(" and t.department.name like :depName");
			// depName is bound without added wildcards, so the like matches only the patterns the
			// caller includes.
			params.put("depName", depName);

		}
		if (StringUtils.isValid(depId)) {
			Set<String> depIds = depService.getDepWithChildren(depId);
			sql.append(" and t.department.id in(:depIds)");
			params.put("depIds", depIds);

		}
		
		Query query = em.createQuery(sql.toString(), User.class);
		for (Map.Entry<String, Object> param : params.entrySet()) {
			query.setParameter(param.getKey(), param.getValue());
		}
		return query.getResultList();
	}

	@Override
	public List<UserModel> getUserModelsByFilter(UserModel userModel) {
		List<User> users=getUserList(userModel);
		List<UserModel> userModels=Lists.newArrayList();
		for (User user : users) {
			userModels.add(User.convertToUserModel(user));
		}
		return userModels;
	}

	/**
	 * First detaches every current subordinate, then attaches each listed user, so users in both
	 * the old and new lists end up attached again. If a listed user is the superior's own
	 * superior, that link is cleared to avoid a two-user loop. For example, with A reporting to B,
	 * setSubordinates(A, B) leaves A without a superior and B reporting to A. Only the superior is
	 * saved explicitly.
	 */
	@Override
	public void setSubordinates(String superiorId, String userIds) {
		User superior = this.findById(superiorId);
		Set<String> ids = StringUtils.sqlStrsToSet(userIds);
		List<User> subList = userDao.findByIds(ids);
		superior.getSubordinates().forEach(user -> user.setDirectSuperior(null)); // subordinates left out lose this superior
		for (User user : subList) {
			if (superior.getDirectSuperior() != null && user.getId().equals(superior.getDirectSuperior().getId())) {
				superior.setDirectSuperior(null);
			}
			user.setDirectSuperior(superior);
		}
		superior.getSubordinates().clear();
		
		superior.getSubordinates().addAll(subList);
		
		userDao.save(superior);
	}

	@Override
	public void setSuperior(String userId, String superiorId) {
		User user = this.findById(userId);
		User superior = this.findById(superiorId);
		// A missing superior id sets the superior to null, since findById returns null; a missing
		// user changes nothing.
		if (user != null) {
			user.setDirectSuperior(superior);
			userDao.save(user);
		}

	}

	@Override
	public void testBaseDao() {
		// Runs one paged JPQL query for users with type code yg, page 1 of size 1 sorted by
		// username, and prints the first name.
		String hql = "select t from User t where t.type.code=:code";
		Map<String, Object> alias = new HashMap<>();
		alias.put("code", "yg");
		Pager page = userDao.findByJpql(hql, null, alias, 1, 1, "username", "asc");
		User user = (User)page.getRows().get(0);
		System.out.println("username="+user.getUsername());
		
	}

	@Override
	public List<User> findByPositionName(String positionName) {
	
		List<User> users = userDao.finByPositionName(positionName);
		return users;
	}

	/**
	 * Merges the direct holders of the role with the members of every group carrying it,
	 * de-duplicated by a set.
	 */
	@Override
	public List<User> findUserByRoleName(String roleName) {
		Role role = roleService.findByName(roleName);
		Set<User> users=Sets.newHashSet();
		//获取组用户
		List<Group> groups=role.getGroupList();
		for(Group g: groups) {
			users.addAll(g.getUserList());
		}
		
		users.addAll(role.getUserList());
		if(users==null) {
			return new ArrayList<User>();
		}
		return new ArrayList<User>(users);
	}

	@Override
	public Set<String> finUserIdsByDepAndRoleName(String positionName,String depId,String depParentId) {
		return userDao.finUserIdsByDepAndRoleName(positionName,depId,depParentId);
	}

	@Override
	public Set<User> findUsersByDepAndRoleName(String positionName, String depId, String depParentId) {
		return userDao.finUserByDepAndRoleName(positionName,depId,depParentId);
	}

	/**
	 * The filters go into one where buffer that is appended to both the count query and the select
	 * query, and both bind the same parameter map, so the total matches the rows being paged.
	 * Unlike getUserList, depId here matches that department only, not its children, and typeId is
	 * read but not used as a filter.
	 */
	@Override
	public Pager getUserIdsByFilter(UserModel userModel, PageRequest pageRequest, String sortField, String order) {
		EntityManager em = userDao.getEntityManager();
		String userName = userModel.getUsername();
		String account = userModel.getAccount();
		String sex = userModel.getSex();
		String depName = userModel.getDepName();
		String depId = userModel.getDepId();
		String typeId = userModel.getTypeId();
		StringBuilder countHql=new StringBuilder("select count(*) from User t where 1=1 and del=0");
		StringBuilder sql = new StringBuilder("select t from User t where 1=1 and del=0");
		// 查询条件同时用于总数查询和分页查询
		StringBuilder where = new StringBuilder();
		Map<String, Object> params = new HashMap<>();
		if (StringUtils.isValid(userName)) {
			where.append(" and t.username like :username");
			params.put("username", "%" + userName + "%");
		}
		if (StringUtils.isValid(account)) {
			where.append(" and t.account=:account");
			params.put("account", account);
		}
		if (StringUtils.isValid(sex)) {
			where.append(" and t.sex=:sex");
			params.put("sex", sex);
		}
		if (StringUtils.isValid(depName)) {
			where.append(" and t.department.name like :depName");
			params.put("depName", depName);
		}
		if (StringUtils.isValid(depId)) {
			where.append(" and t.department.id =:depId");
			params.put("depId", depId);
		}
		countHql.append(where);
		sql.append(where);
		// The sort field is spliced into the query text, so only letters, digits, underscores and
		// dots are accepted. For example, department.name sorts, while a value containing a space
		// or semicolon adds no order by. Any order other than asc, ignoring case and including
		// null, sorts descending.
		if (StringUtils.isValid(sortField) && sortField.matches("[\\w.]+")) {
			sql.append(" order by ").append(sortField);
			if ("asc".equalsIgnoreCase(order)) {
				sql.append(" asc");
			} else {
				sql.append(" desc");
			}
		}
		
		
		Query countQuery = em.createQuery(countHql.toString());
		for (Map.Entry<String, Object> param : params.entrySet()) {
			countQuery.setParameter(param.getKey(), param.getValue());
		}
		Long count=(Long)countQuery.getSingleResult();
		
		Query query = em.createQuery(sql.toString());
		for (Map.Entry<String, Object> param : params.entrySet()) {
			query.setParameter(param.getKey(), param.getValue());
		}
		int pageNumber = pageRequest.getPageNumber();
		int pageSize = pageRequest.getPageSize();
		// PageRequest counts pages from zero, so Spring page 0 of size 20 becomes Pager page 1 of
		// size 20. Pager then supplies the offset and limit for the query.
		Pager pager = new Pager(pageNumber + 1, pageSize);
		query.setFirstResult(pager.getFirstResult());
		query.setMaxResults(pager.getPageSize());
		List<User> users = query.getResultList();

		// A linked set keeps the ids in query order.
		Set<String> userIds = Sets.newLinkedHashSet();
		for (User user : users) {
			userIds.add(user.getId());
		}
		pager.setTotal(count);
		pager.setRows(new ArrayList<String>(userIds));
		return pager;
	}

	@Override
	public Pager getUserIdsByFilter(UserModel userModel, PageRequest pageRequest) {
		// Only the first sort order of the request is used. With no sort object, nulls are passed
		// and the results are unsorted. The direction name ASC or DESC is compared ignoring case
		// by the overload above.
		Sort.Order o = pageRequest.getSort() == null ? null : pageRequest.getSort().iterator().next();
		return getUserIdsByFilter(userModel, pageRequest, o == null ? null : o.getProperty(), o == null ? null : o.getDirection().name());

	}
	/**
	 * 重置所有用户密码
	 */
	@Override
	public void resetPassword() {
		// Runs on a separate thread, so the call returns before the reset finishes. The DAO is
		// fetched from the Spring context inside that thread. Every user gets the default password
		// of the setting userDefaultPassword, encrypted with the user's own account.
		new Thread(new Runnable() {
			@Override
			public void run() {
				UserDao userDao = SpringContextHolder.getBean(UserDao.class);

				int count = 0;
				List<User> users = userDao.findAll();
				for (User u : users) {
					// The default password is read from AppInit for each user, and the count is
					// printed once the loop ends.
					u.setPassword(EncryptUtil.encrypt(AppInit.getUserDefaultPassword(), u.getAccount()));
					userDao.save(u);
					count++;

				}
				System.out.println("已经重置了" + count + "条数据");
			}
		}).start();
	}

	@Override
	public List<User> findAllEmpleeys() {
		return userDao.findByTypeCode("yg");
	}

	@Override
	public List<User> findAllUsers(Specification<User> spec, Sort sort) {
		return userDao.findAll(spec, sort);
	}

	/**
	 * Blank values leave the stored WeChat service id or head icon unchanged. The save goes
	 * through updateUser and its cache-clearing save.
	 */
	@Override
	public void updateWechatIdAndHeadIcon(String account, String wechatServiceId, String headIcon) {
		User user = this.findByAccount(account);
		if (StringUtils.isValid(wechatServiceId)) {
			user.setWechatServiceId(wechatServiceId);
		}
		if (StringUtils.isValid(headIcon)) {
			user.setHeadIcon(headIcon);
		}
		this.updateUser(user);
	}

	/**
	 * Returns the departments attached to any of the user's roles, direct or through groups. Blank
	 * input returns null.
	 */
	@Override
	public Set<Department> findMnageredDeps(String userIdOrAccount) {
		if (StringUtils.isBlank(userIdOrAccount)) {
			return null;
		}
		User user = userDao.findOne(userIdOrAccount);
		if (user == null) {
			user = userDao.findByAccount(userIdOrAccount);
		}
		Set<Role> roleSet = this.findUserRoles(userIdOrAccount);
		Set<Department> deps = Sets.newHashSet();

		for (Role r : roleSet) {
			deps.addAll(r.getDepList());
		}
		return deps;
	}

	/**
	 * The scope is the user's own department, all its descendants from getChildDepIdsBySql and all
	 * its ancestors, plus every department attached to the user's roles. For a user in department
	 * D, with parent P and child C, whose role manages X, the result is D, C, P, P's ancestors and
	 * X. The set returned by getChildDepIdsBySql is added to here, so it must be mutable.
	 */
	@Override
	public Set<String> findMnageredDepIds(String userIdOrAccount) {

		Set<String> myDepIds = Sets.newHashSet();
		// 获取自己部门
		if (StringUtils.isValid(userIdOrAccount)) {
			User user = userService.findUser(userIdOrAccount);
			if (user != null) {
				Department myDep = user.getDepartment();
				if (myDep != null) {
					String depId = myDep.getId();
					myDepIds = depService.getChildDepIdsBySql(depId);
					myDepIds.add(depId);
					addParentDeps(myDepIds, myDep);
				}
			}
		}
		// 加上角色管理的部门

		Set<String> depIds = Sets.newHashSet();
		System.out.println("重新获取数据范围权限===");
		Set<Department> managedDeps = findMnageredDeps(userIdOrAccount);

		// 添加自己部门和上级部门
		for (String str : myDepIds) {
			depIds.add(str);
		}

		if (managedDeps == null) {
			return depIds;
		}

		for (Department d : managedDeps) {
			if (d.getId() != null) {
				depIds.add(d.getId());
			}
		}
		return depIds;
	}

	// 添加自己的所有父部门
	private void addParentDeps(Set<String> myDepIds, Department myDep) {
		Department pDep = myDep.getParent();
		if (pDep != null) {
			myDepIds.add(pDep.getId());
			addParentDeps(myDepIds, pDep);
		}
	}

	/**
	 * Computes a department scope for the current user, narrowed to depId when one is given. If
	 * depId lies in the user's own subtree, its full subtree is returned. Otherwise the permitted
	 * ids are the user's subtree plus role-managed departments without their children. A non-null
	 * depId then returns the part of its subtree inside that permitted set, and a null depId
	 * returns the permitted set itself. For example, with own tree {D, C}, a role managing X, and
	 * depId X with child Y, the result is {X}.
	 */
	@Override
	public Set<String> findMnageredDepIdsWithoutPid(String depId) {
		UserModel user = AuthUser.getCurrentUser();
		Set<String> myDepIds = Sets.newHashSet();
		// 获取自己部门
		if (user!=null) {

				String myDepId = user.getDepId();
				if (myDepId != null) {
					myDepIds = depService.getChildDepIdsBySql(myDepId);
					myDepIds.add(myDepId);
				}
		}
		
		if(myDepIds.contains(depId)) {
			Set<String> requestedDepIds=depService.getChildDepIdsBySql(depId);
			requestedDepIds.add(depId);
			return requestedDepIds;
		}
		
		// 加上角色管理的部门
		Set<String> depIds = Sets.newHashSet();
		System.out.println("重新获取数据范围权限===");
		Set<Department> managedDeps = findMnageredDeps(user.getId());

		Set<String> resDepIds=Sets.newHashSet();
		
		for (Department d : managedDeps) {
			if (d.getId() != null) {
				resDepIds.add(d.getId());
			}
		}
		
		
		depIds.addAll(myDepIds);
		depIds.addAll(resDepIds);
		
		
		if (depId!=null) {
			Set<String> requestedDepIds=depService.getChildDepIdsBySql(depId);
			requestedDepIds.add(depId);
			Set<String> permittedDepIds=Sets.newHashSet();
			for(String did:requestedDepIds) {
				if(myDepIds.contains(did) ||  resDepIds.contains(did)) {
					permittedDepIds.add(did);
				}else {
					continue;
				}
			}
			return permittedDepIds;
		}
		return depIds;
	}
}
