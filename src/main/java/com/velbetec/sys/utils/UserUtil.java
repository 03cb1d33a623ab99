/*
 * Turns a user's role codes and permitted resource codes, found by id or account through
 * UserService, into SQL strings via StringUtils.setToSqlStrs. The service beans are looked up from
 * SpringContextHolder once, when the class is initialized.
 */
package com.velbetec.sys.utils;

import com.velbetec.sys.service.GroupService;
import com.velbetec.sys.service.ResService;
import com.velbetec.sys.service.RoleService;
import com.velbetec.sys.service.UserService;
import com.velbetec.util.SpringContextHolder;
import com.velbetec.util.StringUtils;

import java.util.Set;

/**
 *
 * @Description: 用户session相关
 */
public class UserUtil {

	private static UserService userService = SpringContextHolder.getBean(UserService.class);

	private static RoleService roleService = SpringContextHolder.getBean(RoleService.class);

	private static GroupService groupService = SpringContextHolder.getBean(GroupService.class);

	private static ResService resService = SpringContextHolder.getBean(ResService.class);

	public static final String USER_CACHE = "usercache";

	/**
	 *
	 * @Title: getUserRoles
	 * @param idOrAccount
	 * @return
	 * @Description: 返回用户角色code集合转成的sql字符串
	 */
	public static String getUserRoles(String idOrAccount) {
		Set<String> roles = userService.findUserRoleCodes(idOrAccount);
		// The SQL text format comes from setToSqlStrs; this method only passes on the role set
		// returned for idOrAccount.
		return StringUtils.setToSqlStrs(roles);
	}

	/**
	 *
	 * @Title: getUserPermissions
	 * @param idOrAccount
	 * @return
	 * @Description: 返回用户具有权限的资源code集合转成的sql字符串
	 */
	public static String getUserPermissions(String idOrAccount) {
		Set<String> permissions = userService.findUserResPermissons(idOrAccount);
		// Same conversion as getUserRoles, applied to the permitted resource codes.
		return StringUtils.setToSqlStrs(permissions);
	}

}
