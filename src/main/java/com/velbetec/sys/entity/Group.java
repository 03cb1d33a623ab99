/*
 * JPA entity for a group in sys_group with a code, name, description, member users and granted
 * roles. Each list is stored in its own join table owned by this side and starts empty, so a new
 * group has no members or roles rather than null lists.
 */
package com.velbetec.sys.entity;

import com.velbetec.sys.model.BaseEntity;
import com.google.common.collect.Lists;

import java.util.List;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.Table;

/**
 * 群组Entity类
 */
@Entity
@Table(name = "sys_group")
public class Group extends BaseEntity
{
	private static final long serialVersionUID = 1L;

	private String code; // 代码

	private String name; // 名称

	private String description; // 描述

	private List<User> userList = Lists.newArrayList(); // 组成员

	private List<Role> roleList = Lists.newArrayList(); // 组角色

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
	 * This side owns sys_group_user; User.groupList is the inverse side.
	 */
	@ManyToMany
	@JoinTable(name = "sys_group_user", joinColumns = { @JoinColumn(name = "group_id") }, inverseJoinColumns = {
			@JoinColumn(name = "user_id") })
	public List<User> getUserList() {
		return userList;
	}

	/**
	 * Because this side owns sys_group_user, saving the group writes this list's contents as its
	 * memberships; adding the group only to a user's inverse list writes nothing.
	 */
	public void setUserList(List<User> userList) {
		this.userList = userList;
	}

	/**
	 * This side owns sys_group_role; Role.groupList is the inverse side.
	 */
	@ManyToMany
	@JoinTable(name = "sys_group_role", joinColumns = { @JoinColumn(name = "group_id") }, inverseJoinColumns = {
			@JoinColumn(name = "role_id") })
	public List<Role> getRoleList() {
		return roleList;
	}

	/**
	 * Likewise, sys_group_role rows follow this list; changes made only on the role side are not
	 * stored.
	 */
	public void setRoleList(List<Role> roleList) {
		this.roleList = roleList;
	}
}
