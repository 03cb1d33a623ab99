/*
 * A flat, serializable copy of a user that holds only strings: ids and names of the linked
 * department, position, type and superior in place of the entities themselves.
 * User.convertToUserModel fills it, so it can be held or sent without a JPA session. It has no
 * password field, so the hash is not carried in this object.
 */
package com.velbetec.sys.model;

import java.io.Serializable;

/**
 * 用户传输对象：登录后的Shiro身份，也是对外接口传递的用户信息
 */
public class UserModel implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * The same uuid as the User row. Every other id here refers to another table's row.
	 */
	private String id; // 用户id

	private String account; // 账号

	private String username; // 姓名

	private String sex; // 性别

	private String cellphone; // 手机号

	private String idCard; // 身份证号

	/**
	 * Only the id is kept for the organisation. No organisation name is carried here.
	 */
	private String orgId; // 机构id

	private String depId; // 部门id

	/**
	 * Comes from the linked Department's name, or from the user's free-text depname when no
	 * department is linked. A depName can therefore exist while depId is null.
	 */
	private String depName; // 部门名称

	private String posId; // 岗位id

	/**
	 * Follows the same rule as depName: the Position entity's name first, otherwise the user's
	 * posName.
	 */
	private String posName; // 岗位名称

	private String typeId; // 用户类型id

	/**
	 * typeId, typeCode and typeName are copied from a single Dict, so they are either all set or
	 * all null.
	 */
	private String typeCode; // 用户类型代码

	private String typeName; // 用户类型名称

	private String superiorId; // 直接上级id

	/**
	 * Taken from the superior's username, the person's name, not from the superior's account.
	 */
	private String superiorName; // 直接上级姓名

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getCellphone() {
		return cellphone;
	}

	public void setCellphone(String cellphone) {
		this.cellphone = cellphone;
	}

	public String getIdCard() {
		return idCard;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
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

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getTypeCode() {
		return typeCode;
	}

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getSuperiorId() {
		return superiorId;
	}

	public void setSuperiorId(String superiorId) {
		this.superiorId = superiorId;
	}

	public String getSuperiorName() {
		return superiorName;
	}

	public void setSuperiorName(String superiorName) {
		this.superiorName = superiorName;
	}
}
