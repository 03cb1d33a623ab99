/*
 * Role service over RoleDao, ResDao and DepDao. New roles get a code generated from their name.
 * addSysRole wraps that step in a lock, so system roles created through this instance check and
 * save their codes one at a time. setResources and setDeps replace a role's whole resource or
 * department list and evict all usercache entries; setResources also calls
 * ShiroKit.clearAuthenticCache. getRoleUsers and getRoleGroups accept either an id or a code.
 */
package com.velbetec.sys.service.impl;

import com.velbetec.auth.ShiroKit;
import com.velbetec.sys.dao.DepDao;
import com.velbetec.sys.dao.ResDao;
import com.velbetec.sys.dao.RoleDao;
import com.velbetec.sys.entity.Department;
import com.velbetec.sys.entity.Dict;
import com.velbetec.sys.entity.Group;
import com.velbetec.sys.entity.Resource;
import com.velbetec.sys.entity.Role;
import com.velbetec.sys.entity.User;
import com.velbetec.sys.service.RoleService;
import com.velbetec.sys.utils.DictUtil;
import com.velbetec.util.PinyinSearch;
import com.velbetec.util.StringUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Repository;

@Repository
public class RoleServiceImp implements RoleService {

	@Autowired
	private RoleDao roleDao;
	@Autowired
	private ResDao resDao;
	@Autowired
	private DepDao depDao;

	@Override
	public Page<Role> findByFilter(Specification<Role> spec, Pageable pageRequest) {
		return roleDao.findAll(spec, pageRequest);
	}

	@Override
	public Role addRole(Role role) {
		String name = role.getName();
		// The code comes from the name through getCode, so any code already set on the role is
		// overwritten.
		String code = getCode(name);
		role.setCode(code);
		return roleDao.saveWithUserAndDate(role);
	}

	/**
	 * Tries the pinyin short form of the name, then the suffixes -1 to -99, each checked with
	 * findByCode. When all are taken, the current milliseconds become the suffix. Example: if 'x'
	 * is taken and 'x-1' is free, the result is 'x-1'.
	 */
	private String getCode(String name){
		String code = PinyinSearch.getPingYinShort(name);
		String tempCode = "";
		Role r = roleDao.findByCode(code);
		if(r != null){
			int i = 1;
			for(; i<100; i++){
				tempCode = code + "-" + i;
				r = roleDao.findByCode(tempCode);
				if(r == null){
					break;
				}			
			}
			if(i == 100){
				tempCode = code + "-" + System.currentTimeMillis();
			}
			return tempCode;
		}else{
			tempCode = code;
			return tempCode;
		}
	}
	
	@Override
	public Role updateRole(Role role) {
		return roleDao.saveAfterClearCache(role);
	}

	@Override
	public Role findById(String id) {
		return roleDao.findOne(id);
	}

	@Override
	public int deleteRole(String id) {
		return roleDao.deleteById(id);
	}

	@Override
	public int batchDelete(String ids) {
		Set<String> idSet = StringUtils.sqlStrsToSet(ids);
		return roleDao.batchDelete(idSet);
	}
	
	@Override
	@CacheEvict(value = { "usercache" }, allEntries = true)
	public void setResources(String roleId, String resIds) {
		// roleId must name an existing role, because the result is dereferenced without a check.
		Role role = roleDao.findOne(roleId);
		// 先删除
		Set<String> ids = StringUtils.sqlStrsToSet(resIds);
		List<Resource> newResList = resDao.findByIds(ids);
		// The list is cleared and refilled in place, so the save replaces every previous link with
		// exactly the resources found; ids that match no resource add nothing.
		role.getResourceList().clear();
		role.getResourceList().addAll(newResList);
		roleDao.save(role);
		ShiroKit.clearAuthenticCache();
	}

	@Override
	public Role findByCode(String code) {
		return roleDao.findByCode(code);
	}

	@Override
	public List<User> getRoleUsers(String roleIdOrCode) {
		// The argument is tried as an id first and only then as a code. A value that is one role's
		// id and another role's code resolves to the role with that id.
		Role role = roleDao.findOne(roleIdOrCode);
		if (role == null) {
			role = roleDao.findByCode(roleIdOrCode);
		}
		if (role == null) {
			return Lists.newArrayList();
		}
		// A HashSet merges users reached through several groups, or through a group and directly,
		// judged by User's equals and hashCode. The order of the returned list is not defined.
		Set<User> us = Sets.newHashSet();
		// 从群组取人员
		List<Group> groups = role.getGroupList();
		for (Group g : groups) {
			List<User> gus = g.getUserList();
			us.addAll(gus);
		}
		// 角色关联用户
		List<User> users = role.getUserList();
		us.addAll(users);

		return new ArrayList<User>(us);
	}

	@Override
	public List<Group> getRoleGroups(String roleIdOrCode) {
		Role role = roleDao.findOne(roleIdOrCode);
		if (role == null) {
			role = roleDao.findByCode(roleIdOrCode);
		}
		if (role == null) {
			return Lists.newArrayList();
		}
		return role.getGroupList();
	}

	/**
	 * Zero-length array used only as the monitor in addSysRole. It belongs to this instance, so it
	 * orders callers of this bean only.
	 */
	private byte[] lock = new byte[0];

	@Override
	public Role addSysRole(String name,String description) {
		Dict roleSys = DictUtil.getDict("xtjs", "系统角色", "由系统根据岗位部门等自动生成的角色类型");
		Role role = new Role(name,description, roleSys);
		// 加锁，串行生成编码并保存
		Role roleAdded = null;
		// The lock covers getCode's lookups and the save together, so two system roles created
		// through this instance cannot both pick the same free code.
		synchronized (lock) {
			roleAdded = addRole(role);
		}
		return roleAdded;
	}

	@Override
	public Role findByName(String name) {
		return roleDao.findByName(name);
	}

	@Override
	public List<Role> findByIds(String roleIds) {
		Set<String> idSet = StringUtils.sqlStrsToSet(roleIds);
		return roleDao.findByIds(idSet);
	}

	@Override
	@CacheEvict(value = { "usercache" }, allEntries = true)
	public void setDeps(String roleId, String depIds) {
		// Same replace-in-place steps as setResources, but only usercache is evicted; the Shiro
		// cache call is not made here.
		Role role = roleDao.findOne(roleId);
		// 先删除
		Set<String> ids = StringUtils.sqlStrsToSet(depIds);
		List<Department> newDepList = depDao.findByIds(ids);
		role.getDepList().clear();
		role.getDepList().addAll(newDepList);
		roleDao.save(role);
	}

}
