package com.velbetec.sys.service;

import com.velbetec.sys.entity.Group;
import com.velbetec.sys.entity.Role;
import com.velbetec.sys.entity.User;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;

/**
 * deleteRole and batchDelete return an int. setResources, setDeps and findByIds each take several
 * ids in one string.
 */
public interface RoleService {

	/**
	 * 根据条件，查找角色列表
	 * @param spec
	 * @param pageable
	 * @return
	 */
	Page<Role> findByFilter(Specification<Role> spec, Pageable pageable);

	/**
	 * 添加系统角色
	 * @param role
	 * @return
	 */
	Role addRole(Role role);
	
	/**
	 * 更新系统角色
	 * @param role
	 * @return
	 */
	Role updateRole(Role role);

	/**
	 * 根据角色ID查找角色
	 * @param id
	 * @return
	 */
	Role findById(String id);

	/**
	 * 根据编号查找角色
	 * @param code
	 * @return
	 */
	Role findByCode(String code);

	/**
	 * 根据角色ID删除角色
	 * @param id
	 * @return
	 */
	int deleteRole(String id);

	/**
	 * 根据角色ID删除角色
	 * @param ids
	 * @return
	 */
	int batchDelete(String ids);
	
	/**
	 * 设置角色的资源列表
	 * @param roleId
	 * @param resourceIds 资源ID列表
	 */
	void setResources(String roleId,String resourceIds );

	/**
	 * 获取角色下的用户列表
	 * @param roleId 角色ID
	 * @return
	 */
	List<User> getRoleUsers(String roleId);


	/**
	 * 获取角色下的用户组列表
	 * @param roleId 角色ID
	 * @return
	 */
	List<Group> getRoleGroups(String roleId);


	/**
	 * Creates a role from a name and a description only, unlike addRole, which takes a full Role.
	 */
	Role addSysRole(String name,String description);


    /**
     * Returns a single Role for a name.
     */
    Role findByName(String name);

	/**
	 * 根据多个id获取角色
	 * @param roleIds
	 * @return
	 */
	List<Role> findByIds(String roleIds);
	
	/**
	 * 设置角色相关的部门
	 */
	void setDeps(String roleId,String depids);
}
