/*
 * Stores one snapshot row per saved change in sys_user_history, holding the user's organisation,
 * department, position and phone at that time. All references are kept as plain id and name
 * strings rather than JPA relations. A history row therefore keeps the names it was written with,
 * even after the linked rows are renamed or deleted, and loading it never loads the user.
 */
package com.velbetec.sys.entity;

import com.velbetec.sys.model.BaseEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 用户历史Entity类：修改用户机构、部门、岗位或电话前保存的快照，由User.convertToHistory生成
 */
@Entity
@Table(name = "sys_user_history")
public class UserHistory extends BaseEntity
{
	private static final long serialVersionUID = 1L;

	/**
	 * A plain column rather than a mapped link to User. Finding a user's history means querying by
	 * this string.
	 */
	private String userId; // 用户id

	private String account; // 账号

	private String username; // 姓名

	private String cellphone; // 手机号

	private String orgId; // 机构id

	/**
	 * A copy of the name at snapshot time, not read through orgId later.
	 */
	private String orgName; // 机构名称

	private String depId; // 部门id

	/**
	 * Null when the user had no Department entity, even if the user had a free-text depname.
	 */
	private String depName; // 部门名称

	private String posId; // 岗位id

	private String posName; // 岗位名称

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getCellphone() {
		return cellphone;
	}

	public void setCellphone(String cellphone) {
		this.cellphone = cellphone;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getDepId() {
		return depId;
	}

	public void setDepId(String depId) {
		this.depId = depId;
	}

	public String getDepName() {
		return depName;
	}

	public void setDepName(String depName) {
		this.depName = depName;
	}

	public String getPosId() {
		return posId;
	}

	public void setPosId(String posId) {
		this.posId = posId;
	}

	public String getPosName() {
		return posName;
	}

	public void setPosName(String posName) {
		this.posName = posName;
	}
}
