package com.velbetec.sys.service;

import com.velbetec.auth.SSOResponses;
import com.velbetec.base.model.Pager;
import com.velbetec.sys.entity.Department;
import com.velbetec.sys.entity.Organization;
import com.velbetec.sys.entity.Resource;
import com.velbetec.sys.entity.Role;
import com.velbetec.sys.entity.User;
import com.velbetec.sys.model.UserModel;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;

public interface UserService {

	/**
	 * 根据条件查询用户列表
	 * @param spec
	 * @param pageable
	 * @return
	 */
	Page<User> findByFilter(Specification<User> spec, Pageable pageable);

	/**
	 * 保存用户
	 * @param user
	 * @return
	 */
	User addUser(User user);

	User updateUser(User user);

	/**
	 * Takes the user id and returns an int.
	 */
	int updatePassword(String password,String userId);

	User findById(String userId);

	List<User> findAllEmpleeys();

	UserModel findUserModelById(String userId);

	List<User> findByIds(String userIds);
	
	List<UserModel> findUserModelByIds(String userIds);

	/**
	 * Two account lookups return a User: this one and findUser.
	 */
	User findByAccount(String account);

	UserModel findUserModelByAccount(String account);

	int deleteUser(String id);

	void setRoles(String userId,String roleIds);

	int batchDelete(String ids);

	User findByPhone(String phone);

	/**
	 * Returns a plain Object, so callers cast according to className.
	 */
	Object findRelativeObj(String id,String className);

	Set<Role> findUserRoles(String userId);

	/**
	 * Codes come back in a Set, so each code appears once.
	 */
	Set<String> findUserRoleCodes(String userId);

	Set<Resource> findUserResources(String userId);

	Set<String> findUserResPermissons(String userId);

	User findUser(String userIdOrAccount);

	/**
	 * 客户端登录
	 * @param account 账号
	 * @param password 密码（明文）
	 * @return
	 */
	SSOResponses getAuthResult(String account, String password);

	/**
	 * 根据微信ID登录
	 * @param account
	 * @param wechatId
	 * @param wechatType
	 * @return
	 */
	SSOResponses getAuthByWechatId(String account,String wechatId,String wechatType);

	/**
	 * 用户登录
	 * @param account 账号
	 * @param password 密码（明文）
	 * @return
	 */
	User getAuthUser(String account,String password);


	/**
	 * 获取登录用户
	 * @param account
	 * @param wechatId
	 * @param wechatType
	 * @return
	 */
	User getAuthUser(String account,String wechatId,String wechatType);


	/**
	 * The client type goes with the WeChat id in this lookup.
	 */
	User getUserByWechatId(String wechatId,String clientType);

	/**
	 * 根据用户组的身份类型，获取身份标识
	 * @param userId
	 * @return
	 */
	Role getIdentityRole(String userId);

	/**
	 * 设置委托代理人
	 * @param toUserIds
	 */
	void setDelegateUsers(String toUserIds);

	/**
	 * Takes the delegate users' ids as one string.
	 */
	void removeDelegateUser(String toUserIds);

	/**
	 * 获取委托他人能委托的代理人
	 * @param userId
	 * @return
	 */
	List<User> getDelegateUsers(String userId);

	/**
	 * 获取自己委托其他人的委托人
	 * @param userId
	 * @return
	 */
	List<User> getDelegatedUsers(String userId);

	/**
	 * Registration returns a Map<String,Object> rather than the saved User.
	 */
	Map<String,Object> regist(User user);

	int updateHeadIcon(String account,String headIcon);


	/**
	 * Declares a checked Exception; callers must handle it.
	 */
	void setOrganization(String userId,Organization organization) throws Exception;

	void updateDepOrPhone(String userId,String depId,String cellPhone);

	/**
	 * 用户登录
	 * @param account 账号
	 * @param password 密码（明文）
	 * @return
	 */
	UserModel getAuthUserModel(String account,String password);

	List<User> getUsersByRoleCode(String code);

	/**
	 * Several role codes are passed in one string.
	 */
	List<User> getUsersByRoleCodes(String codes);

	void updateOrgInfo(String userId,String orgId,String depId,String positionId);

	void updateCellPhone(String userId,String cellPhone);

	List<UserModel> getUserModelsByFilter(UserModel filter);

	/**
	 * Same filter as getUserModelsByFilter, but gives ids as a Set, so each user appears once.
	 */
	Set<String> getUserIdsByFilter(UserModel filter);

	/**
	 * setSubordinates and setSuperior each take the other users' ids as a single string.
	 */
	void setSubordinates(String userId,String userIds);

	void setSuperior(String userId,String superiorId);

	void testBaseDao();

	 List<User> findByPositionName(String positionName);

	 List<User> findUserByRoleName(String rolename);

	/**
	 * Takes a position name, a department id and that department's parent id; the result is a
	 * Set of ids.
	 */
	Set<String> finUserIdsByDepAndRoleName(String positionName,String depId,String depParentId);

	/**
	 * Returns User entities in a Set, not ids.
	 */
	Set<User> findUsersByDepAndRoleName(String positionName,String depId,String depParentId);

	/**
	 * Despite the name, these overloads return a Pager page.
	 */
	Pager getUserIdsByFilter(UserModel filter, PageRequest pageable);

	/**
	 * The sortField and order strings shape the page that comes back.
	 */
	Pager getUserIdsByFilter(UserModel filter, PageRequest pageable, String sortField, String order);

    /**
     * Takes no user id or password argument.
     */
    void resetPassword();

	/**
	 * Unpaged and sorted, unlike findByFilter.
	 */
	List<User> findAllUsers(Specification<User> spec, Sort sort);

	/**
	 * Sets the WeChat id and head icon in one call.
	 */
	void updateWechatIdAndHeadIcon(String account,String wechatServiceId,String headIcon);

	/**
	 * 获取负责的根部门
	 * @param userId
	 * @return
	 */
	Set<Department> findMnageredDeps(String userId);

	/**
	 * 获取负责的部门id列表
	 * @param userId
	 * @return
	 */
	Set<String> findMnageredDepIds(String userId);
	/**
	 * 获取负责的部门id列表 去重
	 * @param depId
	 * @return
	 */
	Set<String>  findMnageredDepIdsWithoutPid(String depId);
}
