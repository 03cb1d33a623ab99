/*
 * JPA entity for a dictionary category in sys_dict_type; Dict entries refer to it through their
 * type_id column, while it keeps no list of them.
 */
package com.velbetec.sys.entity;

import com.velbetec.sys.model.BaseEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 字典类别Entity类
 */
@Entity
@Table(name = "sys_dict_type")
public class DictType extends BaseEntity
{
	private static final long serialVersionUID = 1L;

	private String code; // 代码

	private String name; // 名称

	private String description; // 描述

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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * The column default of 0 comes from this definition; the field itself starts null.
	 */
	@Column(columnDefinition = "int default 0")
	public Integer getSortNum() {
		return sortNum;
	}

	public void setSortNum(Integer sortNum) {
		this.sortNum = sortNum;
	}
}
