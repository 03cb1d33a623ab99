/*
 * Maps a row of sys_role: code, name, description and a type taken from the dictionary table
 * through type_id. A role owns its links to resources and to the departments it may manage. Users
 * and groups keep their role links on their own side, so userList and groupList here only reflect
 * links saved from there, and both are left out of JSON. Mapping annotations sit on the getters,
 * so JPA reads and writes the role through its accessors rather than through the fields.
 */
package com.velbetec.sys.entity;

import com.velbetec.sys.model.BaseEntity;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.common.collect.Lists;

import java.util.List;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * 角色Entity类
 */
@Entity
@Table(name = "sys_role")
public class Role extends BaseEntity
{
	private static final long serialVersionUID = 1L;

	private String code; // 代码

	private String name; // 名称

	private String description; // 描述

	private Dict type; // 角色类型

	/**
	 * Every list starts as an empty mutable ArrayList, so a new Role never returns null from its
	 * getters. A setter can still put null back.
	 */
	private List<Resource> resourceList = Lists.newArrayList(); // 拥有的资源

	/**
	 * Departments in this list set the data range of the role.
	 */
	private List<Department> depList = Lists.newArrayList(); // 可管理的部门（数据范围）

	/**
	 * Filled by JPA from sys_user_role when loaded. Adding a User here alone does not create a
	 * link.
	 */
	private List<User> userList = Lists.newArrayList(); // 拥有该角色的用户

	/**
	 * Filled from the Group side's join table. Changes made only here are not written.
	 */
	private List<Group> groupList = Lists.newArrayList(); // 拥有该角色的群组

	/**
	 * BaseEntity's initialisers run here, so a new role starts with del at 0 and no id until it is
	 * saved.
	 */
	public Role() {
		super();
	}

	/**
	 * code is not set by this constructor and stays null until setCode.
	 */
	public Role(String name, String description, Dict type) {
		this();
		this.name = name;
		this.description = description;
		this.type = type;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * A nullable foreign key to a Dict row. A role without a type simply has a null type_id.
	 */
	@ManyToOne
	@JoinColumn(name = "type_id")
	public Dict getType() {
		return type;
	}

	public void setType(Dict type) {
		this.type = type;
	}

	/**
	 * This side owns sys_role_res.
	 */
	@ManyToMany
	@JoinTable(name = "sys_role_res", joinColumns = { @JoinColumn(name = "role_id") }, inverseJoinColumns = {
			@JoinColumn(name = "res_id") })
	public List<Resource> getResourceList() {
		return resourceList;
	}

	public void setResourceList(List<Resource> resourceList) {
		this.resourceList = resourceList;
	}

	/**
	 * This side owns sys_role_dep; Department.roleList is the inverse side.
	 */
	@ManyToMany
	@JoinTable(name = "sys_role_dep", joinColumns = { @JoinColumn(name = "role_id") }, inverseJoinColumns = {
			@JoinColumn(name = "dep_id") })
	public List<Department> getDepList() {
		return depList;
	}

	public void setDepList(List<Department> depList) {
		this.depList = depList;
	}

	/**
	 * Inverse side of User.roleList; links are changed on the User side.
	 */
	@JsonIgnore
	@ManyToMany(mappedBy = "roleList")
	public List<User> getUserList() {
		return userList;
	}

	public void setUserList(List<User> userList) {
		this.userList = userList;
	}

	/**
	 * Inverse side of Group.roleList; links are changed on the Group side.
	 */
	@JsonIgnore
	@ManyToMany(mappedBy = "roleList")
	public List<Group> getGroupList() {
		return groupList;
	}

	public void setGroupList(List<Group> groupList) {
		this.groupList = groupList;
	}
}
