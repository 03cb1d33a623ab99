package com.velbetec.sys.service;

import com.velbetec.sys.entity.Group;
import com.velbetec.sys.entity.User;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;

/**
 * deleteGroup and batchDelete return an int, while deleteById returns nothing. setUsers and
 * setRoles each take the related ids as a single string.
 */
public interface GroupService {

	/**
	 * 根据条件查找组
	 * @param spec
	 * @param pageable
	 * @return
	 */
	Page<Group> findByFilter(Specification<Group> spec, Pageable pageable);

	/**
	 * 添加组
	 * @param group
	 * @return
	 */
	Group addGroup(Group group);

	/**
	 * 更新组
	 * @param group
	 * @return
	 */
	Group updateGroup(Group group);

	/**
	 * 根据组ID查找组
	 * @param id
	 * @return
	 */
	Group findById(String id);

	/**
	 * 根据编号查找组
	 * @param code
	 * @return
	 */
	Group findByCode(String code);

	/**
	 * 根据组ID删除组
	 * @param id
	 * @return
	 */
	int deleteGroup (String id) ;

	/**
	 * 根据组ID删除组
	 * @param ids
	 * @return
	 */
	int batchDelete(String ids);
	
	/**
	 * 根据ID删除组，如果关联数据较多，不建议使用
	 * @param id
	 */
	void deleteById(String id);
	
	/**
	 * 设置组用户关系
	 * @param groupId
	 * @param userIds
	 */
	void setUsers(String groupId,String userIds);
	
	/**
	 * 设置组角色关系
	 * @param groupId
	 * @param roleIds
	 */
	void setRoles(String groupId,String roleIds);

	/**
	 * 查看用户组中的用户  
	 * 
	 * @param groupId 组id
	 * @return
	 */
	List<User> getGroupUsers(String groupId);

	/**
	 * Returns one Group for a name.
	 */
	Group findByName(String name);
}
