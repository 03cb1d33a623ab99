package com.velbetec.sys.service;

import com.velbetec.sys.entity.Organization;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;

public interface OrgService {

	/**
	 * 根据条件查找组织
	 * @param spec
	 * @param pageable
	 * @return
	 */
	Page<Organization> findByFilter(Specification<Organization> spec, Pageable pageable);
	
	Organization findById(String id);

	Organization findByCode(String code);

	Organization save(Organization org);

	int delete(String id);

	int batchDelete(String ids);

	/**
	 * 根据条件获取组织列表
	 * @param spec
	 * @return
	 */
	List<Organization> getList(Specification<Organization> spec );


	/**
	 * Chooses the organisation that getDefaultOrg returns, and reports an int.
	 */
	int setDefault(String id);

	/**
	 * 添加组织，需设置虚拟部门“组织架构-组织名称”和总经理岗位
	 * @param org 组织
	 * @param typeId  组织类型ID
	 * @return
	 */
	Organization addOrg(Organization org,String typeId);


	/**
	 * 修改组织
	 * @param org 组织
	 * @param typeId  组织类型ID
	 * @return
	 */
	Organization updateOrg(Organization org,String typeId);

	/**
	 * Overload without a type id; the typeId forms exist next to it.
	 */
	Organization addOrg(Organization org);

	/**
	 * 修改组织
	 * @param org 组织
	 * @return
	 */
	Organization updateOrg(Organization org);


	/**
	 * Outer organisations have their own add and update calls.
	 */
	Organization addOuterOrg(Organization org);

	Organization updateOuterOrg(Organization org);

	Organization getDefaultOrg();
	
	Organization findByName(String name);

	/**
	 * Both id overloads skip the organization with that id, to check a code or name against the
	 * other organizations when editing.
	 */
	Organization findByCode(String code, String id);

	Organization findByName(String name, String id);

}
