/*
 * JPA entity mapped to sys_adm_org, holding a code, name, dictionary type, a leader user and the
 * departments it manages. Mapping annotations are placed on the getters; the leader id is a
 * computed, unmapped property.
 */
package com.velbetec.sys.entity;

import com.velbetec.sys.model.BaseEntity;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.common.collect.Lists;

import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * 管理机构（大区）Entity类
 */
@Entity
@Table(name = "sys_adm_org")
public class AdmOrg extends BaseEntity
{
	private static final long serialVersionUID = 1L;

	private String code; // 代码

	private String name; // 名称

	private Dict type; // 类型

	private User leader; // 负责人

	/**
	 * Starts empty, so a new AdmOrg has an empty department list rather than null.
	 */
	private List<Department> depList = Lists.newArrayList(); // 管理的部门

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

	/**
	 * type_id holds the id of a Dict row.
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
	 * Left out of JSON; getLeaderId carries the leader there.
	 */
	@JsonIgnore
	@ManyToOne
	@JoinColumn(name = "leader_id")
	public User getLeader() {
		return leader;
	}

	public void setLeader(User leader) {
		this.leader = leader;
	}

	/**
	 * Not a column; null when no leader is set.
	 */
	@Transient
	public String getLeaderId() {
		return leader == null ? null : leader.getId();
	}

	/**
	 * Inverse side of Department.admOrg: a department joins by setting its admOrg. Merge cascades
	 * to the departments.
	 */
	@JsonIgnore
	@OneToMany(mappedBy = "admOrg", cascade = { CascadeType.MERGE, CascadeType.REFRESH })
	public List<Department> getDepList() {
		return depList;
	}

	/**
	 * Replacing this list alone does not move departments, since membership is stored on each
	 * Department's side.
	 */
	public void setDepList(List<Department> depList) {
		this.depList = depList;
	}
}
