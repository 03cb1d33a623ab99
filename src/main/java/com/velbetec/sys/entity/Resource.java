/*
 * JPA entity for a menu or permission resource in sys_res, forming a tree through parent and
 * childList. It also carries transient tree-view data: getNodes chooses what is shown as children,
 * and State records whether a node is expanded. JSON reaches the children through nodes, since
 * childList is ignored and parent is a back reference.
 */
package com.velbetec.sys.entity;

import com.velbetec.sys.model.BaseEntity;
import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Where;

/**
 * 资源（菜单、权限）Entity类
 */
@Entity
@Table(name = "sys_res")
public class Resource extends BaseEntity
{
	private static final long serialVersionUID = 1L;

	private String name; // 名称

	private String permission; // 权限标识

	private String icon; // 图标

	private Integer level; // 所在层次

	private Integer sortNum; // 排序

	private Dict type; // 资源类型

	private Resource parent; // 父级资源

	/**
	 * Being the inverse side, adding to this list does not set a child's parent_id; the child's
	 * parent must be set and saved.
	 */
	private List<Resource> childList = Lists.newArrayList(); // 子资源列表

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPermission() {
		return permission;
	}

	public void setPermission(String permission) {
		this.permission = permission;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	@Column(columnDefinition = "int default 0")
	public Integer getSortNum() {
		return sortNum;
	}

	public void setSortNum(Integer sortNum) {
		this.sortNum = sortNum;
	}

	@ManyToOne
	@JoinColumn(name = "type_id")
	public Dict getType() {
		return type;
	}

	public void setType(Dict type) {
		this.type = type;
	}

	@ManyToOne
	@JoinColumn(name = "parent_id")
	public Resource getParent() {
		return parent;
	}

	/**
	 * Jackson leaves parent out when writing, so JSON has no child-to-parent cycle.
	 */
	@JsonBackReference
	public void setParent(Resource parent) {
		this.parent = parent;
	}

	/**
	 * Inverse side of parent: live children only, ordered by sortNum.
	 */
	@JsonIgnore
	@OneToMany(mappedBy = "parent")
	@OrderBy(value = "sortNum ASC")
	@Where(clause = "del=0")
	public List<Resource> getChildList() {
		return childList;
	}

	public void setChildList(List<Resource> childList) {
		this.childList = childList;
	}

	// -- Transient Fields -- //

	private List<Resource> nodes = Lists.newArrayList();

	/**
	 * Defaults to true, so getNodes returns the mapped children unless a caller turns this off to
	 * supply its own list.
	 */
	private boolean needChidren = true;

	/**
	 * Each resource gets its own State, starting not expanded.
	 */
	private State state = new State(); // 树节点状态

	/**
	 * Affects getNodes only after setNeedChidren(false).
	 */
	public void setNodes(List<Resource> nodes) {
		this.nodes = nodes;
	}

	/**
	 * Same rule as Department.getNodes: the child list while needChidren is on (null when empty),
	 * otherwise the list given to setNodes.
	 */
	@Transient
	public List<Resource> getNodes() {
		// With needChidren off, an empty nodes list is returned as empty; with it on, a leaf
		// yields null, not an empty list.
		if (!needChidren)
			return nodes;

		// Reading childList may load the lazy collection, which needs an open persistence context.
		return childList.size() == 0 ? null : childList;
	}

	@Transient
	public boolean isNeedChidren() {
		return needChidren;
	}

	public void setNeedChidren(boolean needChidren) {
		this.needChidren = needChidren;
	}

	@Transient
	public State getState() {
		return state;
	}

	/**
	 * 树节点状态（是否展开）
	 */
	public static class State implements Serializable
	{
		private static final long serialVersionUID = 1L;

		private boolean expanded;

		public boolean isExpanded() {
			return expanded;
		}

		public void setExpanded(boolean expanded) {
			this.expanded = expanded;
		}
	}
}
