/*
 * JPA entity for the sys_dep table. It places each department in two separate trees: one through
 * parent and childList, stored in parent_id, and another through admParent and admChildList,
 * stored in adm_parent_id. Relationship mappings sit on the getters. Transient getters build
 * display values from loaded state: comma-joined id strings from positionList and admChildList,
 * the leader's username from depLeader, and the tree nodes chosen by the needChidren flag.
 * convertToDepModel flattens a department, together with its parent, organization and leader, into
 * a depModel.
 */
package com.velbetec.sys.entity;

import com.velbetec.sys.model.BaseEntity;
import com.velbetec.sys.model.depModel;
import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.common.collect.Lists;

import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Where;

/**
 * 部门Entity类
 */
@Entity
@Table(name = "sys_dep")
public class Department extends BaseEntity
{
	public static final String DEP_MEMBER_CODE = "member";

	private static final long serialVersionUID = 1L;

	private String name; // 名称

	private String code; // 代码

	private Department parent; // 父级部门

	private String parentIds; // 所有父级编号

	private Integer level; // 所在层次

	private String leaderName; // 负责人名字

	private String phone; // 电话

	private String fax; // 传真

	private String emai; // 邮箱

	private Organization organization; // 所属机构

	/**
	 * Starts as an empty list, so getNodes works on a new instance that has never been loaded.
	 */
	private List<Department> childList = Lists.newArrayList(); // 拥有子部门列表


	private List<Position> positionList = Lists.newArrayList(); // 部门岗位列表

	private String description;

	private Integer sortNum;

	private User depLeader; //部门负责人

	private String shortName;

	private Department admParent; // 父级部门（计算机逻辑）
	
	private List<Department> admChildList = Lists.newArrayList(); // 拥有子部门列表（计算机逻辑）

	private AdmOrg admOrg; // 计算机所属机构
	
	public void setShortName(String shortName)
	{
		this.shortName=shortName;
	}

	public String getShortName() {
		return shortName;
	}

	public void setAdmOrg(AdmOrg admOrg) {
		this.admOrg = admOrg;
	}

	@ManyToOne
	@JoinColumn(name = "adm_org_id")
	public AdmOrg getAdmOrg() {
		return admOrg;
	}

	public void setDepLeader(User depLeader) {
		this.depLeader = depLeader;
	}

	/**
	 * Jackson leaves this reference out when serializing, so JSON output carries the leader only
	 * through getLeaderName.
	 */
	@JsonBackReference
	@ManyToOne
	@JoinColumn(name = "leader_id")
	public User getDepLeader() {
		return depLeader;
	}

	public void setPositionList(List<Position> positionList) {
		this.positionList = positionList;
	}

	/**
	 * Stored in the join table sys_dep_position as (dep_id, position_id) pairs; this side owns the
	 * link, so changes to this list are what get persisted.
	 */
	@ManyToMany
	@JoinTable(name = "sys_dep_position", joinColumns = { @JoinColumn(name = "dep_id") }, inverseJoinColumns = {
			@JoinColumn(name = "position_id") })
	@JsonBackReference
	public List<Position> getPositionList() {
		return positionList;
	}

	// 用于表格显示的岗位ID列表
	private String positionIds;

	public void setPositionIds(String positionIds) {
		this.positionIds = positionIds;
	}

	/**
	 * Rebuilt from positionList on every call, and the setter's value is not read back. For
	 * positions with ids "a" and "b" it returns "a,b" after the trailing comma is cut, and for an
	 * empty list it returns "".
	 */
	@JsonIgnore
	@Transient
	public String getPositionIds() {
		StringBuffer sb = new StringBuffer();

		for (Position pos : positionList) {
			sb.append(pos.getId()).append(",");
		}

		if (sb.length() == 0)
			return "";

		return sb.substring(0, sb.length() - 1);
	}

	@Transient
	public boolean isNeedChidren() {
		return needChidren;
	}
	// -- Transient Fields -- //

	private List<Department> nodes = Lists.newArrayList();

	public void setNodes(List<Department> nodes) {
		this.nodes = nodes;
	}


	public void setNeedChidren(boolean needChidren) {
		this.needChidren = needChidren;
	}

	/**
	 * Defaults to true, so getNodes returns childList unless a caller sets this to false first.
	 */
	private boolean needChidren = true;


	/**
	 * With needChidren false it returns whatever setNodes stored; otherwise it returns childList,
	 * or null when childList is empty.
	 */
	@Transient
	public List<Department> getNodes() {
		if(!needChidren)
			return nodes;

		return childList .size() == 0 ? null : childList;
	}

	public void setDescription(String description)
	{
		this.description=description;
	}

	public String getDescription()
	{
		return this.description;
	}

	public void setSortNum(Integer sortNum)
	{
		this.sortNum=sortNum;
	}

	/**
	 * The column definition gives new rows a default of 0 only where the schema comes from this
	 * mapping.
	 */
	@Column(columnDefinition = "int default 0")
	public Integer getSortNum()
	{
		return sortNum;
	}

	public void setText(String text)
	{
		this.text=text;
	}

	private String text;
	
	/**
	 * Always returns name; the text field is not read here.
	 */
	@Transient
	public String getText()
	{
		return this.name;
	}
	
	public Department() {
		super();
	}

	/**
	 * Builds an instance that carries only the inherited id, for example to point a relation at an
	 * existing row.
	 */
	public Department(String id) {
		this();
		this.id = id;
	}
	
	public void setOrganization(Organization organization)
	{
		this.organization=organization;
	}

	@ManyToOne
	@JoinColumn(name = "organization_id")
	public Organization getOrganization() {
		return this.organization;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
	
	/**
	 * Many-to-one link through parent_id; childList is the inverse side of this column.
	 */
	@ManyToOne
	@JoinColumn(name = "parent_id")
	public Department getParent() {
		return this.parent;
	}

	@JsonBackReference
	public void setParent(Department parent) {
		this.parent = parent;
	}

	public void setParentIds(String parentIds) {
		this.parentIds = parentIds;
	}

	public String getParentIds() {
		return parentIds;
	}

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	/**
	 * 返回负责人名字
	 * @return
	 */
	@Transient
	public String getLeaderName() {
		// Worked out on each call: null when no depLeader is linked, otherwise that user's
		// username.
		if(depLeader==null)
			return null;

		return this.depLeader.getUsername();
	}

	public void setLeaderName(String leaderName) {
		this.leaderName = leaderName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}
	
	public String getEmai() {
		return emai;
	}
	public void setEmai(String emai) {
		this.emai = emai;
	}
	
	/**
	 * Inverse side of parent: only children whose del column is 0 are loaded, ordered by sortNum
	 * ascending. Adding a department to this list alone stores nothing, because the child's parent
	 * must be set.
	 */
	@JsonIgnore
	@OneToMany(mappedBy = "parent")
	@OrderBy(value = "sortNum ASC")
	@Where(clause = "del=0")
	public List<Department> getChildList() {
		return childList;
	}

	public void setAdmChildList(List<Department> admChildList) {
		this.admChildList = admChildList;
	}

	/**
	 * Inverse of admParent, filtered by del=0 and ordered by sortNum. Merge and refresh of this
	 * department cascade to the listed children, but the link is still stored in each child's
	 * adm_parent_id.
	 */
	@JsonIgnore
	@OneToMany(mappedBy = "admParent", cascade = { CascadeType.MERGE,CascadeType.REFRESH })
	@OrderBy(value = "sortNum ASC")
	@Where(clause = "del=0")
	public List<Department> getAdmChildList() {
		return admChildList;
	}

	public void setAdmParent(Department admParent) {
		this.admParent = admParent;
	}

	@JsonIgnore
	@ManyToOne
	@JoinColumn(name = "adm_parent_id")
	public Department getAdmParent() {
		return admParent;
	}

	// 用于表格显示的计算机子组织ID列表
	private String admChildIds;

	public void setAdmChildIds(String admChildIds) {
		this.admChildIds = admChildIds;
	}

	/**
	 * Joins the admChildList ids with commas in the same way as getPositionIds: it gives "" for no
	 * children and "x,y" for two.
	 */
	@Transient
	public String getAdmChildIds() {
		StringBuffer sb = new StringBuffer();

		for (Department sub : admChildList) {
			sb.append(sub.getId()).append(",");
		}

		if (sb.length() == 0)
			return "";

		return sb.substring(0, sb.length() - 1);
	}

	public void setChildList(List<Department> childList) {
		this.childList = childList;
	}

	private Dict type; // 机构类型

	public void setType(Dict type)
	{
		this.type=type;
	}

	@ManyToOne
	@JoinColumn(name = "type_id")
	public Dict getType()
	{
		return this.type;
	}


	private List<Role> roleList = Lists.newArrayList();


	public void setRoleList(List<Role> roleList)
	{
		this.roleList=roleList;
	}

	/**
	 * Role owns this many-to-many through its depList, so the link is changed from the Role side.
	 */
	@JsonBackReference
	@ManyToMany(mappedBy = "depList")
	public List<Role> getRoleList()
	{
		return this.roleList;
	}

	/**
	 * Returns null for a null department. A missing parent, organization or leader turns its id
	 * and name arguments into null; a department without a parent, for example, gets a null parent
	 * id and a null parent name. Arguments are positional, so their order must match the depModel
	 * constructor.
	 */
	public static depModel convertToDepModel(Department dep)
	{
		if(dep==null) return null;
		return new depModel(dep.getId(),dep.getDel(),dep.getCreateDate(),dep.getName(),dep.getCode(),
		(dep.getParent() != null)?dep.getParent().getId():null,(dep.getParent() != null)?dep.getParent().getName():null,dep.getLevel(),
		dep.getLeaderName(),dep.getPhone(),dep.getFax(),dep.getEmai(),(dep.getOrganization() != null)?dep.getOrganization().getId():null,
		(dep.getOrganization() != null)?dep.getOrganization().getName():null,dep.getDescription(),dep.getSortNum(),(dep.getDepLeader() != null)?dep.getDepLeader().getId():null,(dep.getDepLeader() != null)?dep.getDepLeader().getUsername():null,dep.getShortName());
	}
}
