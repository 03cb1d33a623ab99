/*
 * JPA entity in sys_org_history copying an Organization's fields into plain columns.
 * convertFromOrg builds an unsaved row: the organisation is recorded only by orgId and its type
 * only by typeId, with no mapped relations, so later edits to the organisation leave the copy
 * unchanged.
 */
package com.velbetec.sys.entity;

import com.velbetec.sys.model.BaseEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 机构历史Entity类：修改机构前保存的快照
 */
@Entity
@Table(name = "sys_org_history")
public class OrgHistory extends BaseEntity
{
	private static final long serialVersionUID = 1L;

	/**
	 * Plain copy of Organization.getId(), not a foreign-key relation.
	 */
	private String orgId; // 机构id

	private String code; // 代码

	private String name; // 名称

	private String typeId; // 机构类型id

	private Integer isDefault; // 是否默认机构

	private String description; // 描述

	private Integer sortNum; // 排序

	/**
	 * Copies the organisation's fields into a new, unsaved history row; the organisation's id goes
	 * to orgId. Null in gives null out.
	 */
	public static OrgHistory convertFromOrg(Organization org)
	{
		if (org == null)
			return null;
		// Only orgId receives the organisation's id; the history row's own id is not set here.
		OrgHistory oh = new OrgHistory();
		oh.setOrgId(org.getId());
		oh.setCode(org.getCode());
		oh.setName(org.getName());
		// An organisation with no type gives a null typeId instead of failing.
		oh.setTypeId(org.getType() != null ? org.getType().getId() : null);
		oh.setIsDefault(org.getIsDefault());
		oh.setDescription(org.getDescription());
		oh.setSortNum(org.getSortNum());
		return oh;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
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

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public Integer getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(Integer isDefault) {
		this.isDefault = isDefault;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getSortNum() {
		return sortNum;
	}

	public void setSortNum(Integer sortNum) {
		this.sortNum = sortNum;
	}
}
