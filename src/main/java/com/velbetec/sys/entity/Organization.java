/*
 * JPA entity for an organisation in sys_org with a code, name, dictionary type, default flag,
 * description and sort number; OrgHistory.convertFromOrg copies these fields, reducing the type to
 * its id.
 */
package com.velbetec.sys.entity;

import com.velbetec.sys.model.BaseEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * 机构Entity类
 */
@Entity
@Table(name = "sys_org")
public class Organization extends BaseEntity
{
	private static final long serialVersionUID = 1L;

	private String code; // 代码

	private String name; // 名称

	private Dict type; // 机构类型

	/**
	 * Starts at 0, so a new Organization is not the default until set to 1, matching the column
	 * default.
	 */
	private Integer isDefault = 0; // 是否默认机构：1是，0否

	private String description; // 描述

	/**
	 * Unlike isDefault, this starts null in Java; the 0 default exists only in the column
	 * definition.
	 */
	private Integer sortNum; // 排序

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

	@ManyToOne
	@JoinColumn(name = "type_id")
	public Dict getType() {
		return type;
	}

	public void setType(Dict type) {
		this.type = type;
	}

	@Column(columnDefinition = "int default 0")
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

	@Column(columnDefinition = "int default 0")
	public Integer getSortNum() {
		return sortNum;
	}

	public void setSortNum(Integer sortNum) {
		this.sortNum = sortNum;
	}
}
