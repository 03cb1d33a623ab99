package com.velbetec.sys.service;

import com.velbetec.sys.entity.Department;
import com.velbetec.sys.entity.Position;
import com.velbetec.sys.entity.Role;

import java.util.List;
import java.util.Set;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;

public interface DepService {

	/**
	 * 根据条件查找部门
	 * @param spec
	 * @param pageable
	 * @return
	 */
	Page<Department> findByFilter(Specification<Department> spec, Pageable pageable);

	Department findById(String id);

	Department findByCode(String code);

	/**
	 * 根据部门名查找部门
	 * 
	 * @param name
	 * @return
	 */
	Department findByName(String name);

	/**
	 * One save call, unlike addDepartment and updateDepartment, which also take the related ids.
	 */
	Department save(Department dep);

	int delete(String id);

	/**
	 * Takes every id in one string and returns an int.
	 */
	int batchDelete(String ids);

	/**
	 * 获取部门树
	 * @param orgId 组织ID
	 * @return
	 */
	List<Department> getDepTree(String orgId);


	/**
	 * 获取部门树
	 * @param orgId
	 * @param filtered 是否只取当前用户负责的部门
	 * @return
	 */
	List<Department> getDepTree(String orgId,boolean filtered);


	/**
	 * 添加部门
	 * @param dep 部门
	 * @param orgId 组织ID，可以为空
	 * @param parentId 父级部门ID，可以为空
	 * @return
	 */
	Department addDepartment(Department dep,String orgId,String parentId,String typeId);


	/**
	 * 更新部门
	 * @param dep 部门
	 * @param typeId 类型ID，可以为空
	 * @param parentId 父级部门ID，可以为空
	 * @return
	 */
	Department updateDepartment(Department dep,String typeId,String parentId);


	/**
	 * Unpaged form of the filtered lookup.
	 */
	List<Department> findByFilter(Specification<Department> spec );

	Department setLeader(String depId,String leaderId);

	/**
	 * 设置部门岗位
	 */
	void setPositions(String depId,String positionIds);

	/**
	 * 根据部门ID获取岗位列表
	 */
	List<Position> getPositionsByDepId(String depId);

	/**
	 * 根据部门ID获取岗位列表JSON,只包含ID及名称属性，格式为：[{"id":"xxx","name":"xxx"},{"id":"xxx","name":"xxx"}]
	 * @param depId
	 * @return
	 */
	String getPositionJsonByDepId(String depId);

	/**
	 * Takes the department entity rather than its id.
	 */
	Role getDepDefaultRole(Department dep);

	/**
	 * 设置部门的下属计算机子组织ID，用逗号分割
	 */
	void setAdmChildren(String depId,String admChildIds);

	Set<String> getDepWithChildren(String depId);

	/**
	 * filtered keeps only the departments the current user manages. The result is a Set, so an id
	 * reached twice appears once.
	 */
	Set<String> getDepWithChildren(String depId, boolean filtered);

	Set<String> getDepNameWithChildren(String depId);

	/**
	 * Names go into a Set, so two departments with the same name give one entry.
	 */
	Set<String> getDepNameWithChildren(String depId, boolean filtered);

	Set<String> getChildDepIdsBySql(String depid);
	
}
