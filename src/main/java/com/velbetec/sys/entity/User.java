/*
 * Maps a row of sys_user, with its many-to-one links to department, position, organisation, type
 * dictionary entry and direct superior, and the roles it owns through sys_user_role. The superior
 * link and its inverse subordinates list form a tree of users inside one table. Two static
 * converters turn a loaded user into flat, id-based copies: UserModel for the signed-in identity
 * and API output, and UserHistory for a snapshot row. Both converters read only the getters, so
 * lazy links must still be loadable when they run.
 */
package com.velbetec.sys.entity;

import com.velbetec.sys.model.BaseEntity;
import com.velbetec.sys.model.UserModel;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * 用户Entity类
 */
@Entity
@Table(name = "sys_user")
public class User extends BaseEntity
{
	private static final long serialVersionUID = 1L;

	private String account; // 账号

	private String password; // 密码（以账号为盐加密）

	private String username; // 姓名

	private String sex; // 性别

	private String cellphone; // 手机号

	private String idCard; // 身份证号

	private String headIcon; // 头像

	/**
	 * Free-text department name. convertToUserModel falls back to it when no Department entity is
	 * linked.
	 */
	private String depname; // 部门名称

	/**
	 * Free-text position name, used the same way as depname when no Position is linked.
	 */
	private String posName; // 岗位名称

	private String wechatServiceId; // 微信服务号id

	private String wechatEnterpriseId; // 企业微信id

	private String wechatOpenPlatformId; // 微信开放平台id

	/**
	 * Names another entity class whose row shares this user's id, so that row can be found by the
	 * same id.
	 */
	private String relEntityName; // 关联实体的类全名，关联实体与用户同id

	/**
	 * Nullable. getDepId and both converters check for null before reading it.
	 */
	private Department department; // 所属部门

	private Position position; // 岗位

	private Organization organization; // 所属机构

	private Dict type; // 用户类型

	/**
	 * Self-reference through superior_id. A null value marks a user at the top of its chain.
	 */
	private User directSuperior; // 直接上级

	private List<User> subordinates = Lists.newArrayList(); // 直接下级

	/**
	 * A HashSet rather than a list, so the same Role object is held once. Neither Role nor
	 * BaseEntity overrides equals, so the set compares by object identity.
	 */
	private Set<Role> roleList = Sets.newHashSet(); // 用户角色

	private List<Group> groupList = Lists.newArrayList(); // 所在群组

	// -- Transient Fields -- //

	private Object relativeObj; // 关联实体

	/**
	 * Login name. It also serves as the salt when the password is hashed.
	 */
	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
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

	public String getHeadIcon() {
		return headIcon;
	}

	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}

	public String getDepname() {
		return depname;
	}

	public void setDepname(String depname) {
		this.depname = depname;
	}

	public String getPosName() {
		return posName;
	}

	public void setPosName(String posName) {
		this.posName = posName;
	}

	public String getWechatServiceId() {
		return wechatServiceId;
	}

	public void setWechatServiceId(String wechatServiceId) {
		this.wechatServiceId = wechatServiceId;
	}

	public String getWechatEnterpriseId() {
		return wechatEnterpriseId;
	}

	public void setWechatEnterpriseId(String wechatEnterpriseId) {
		this.wechatEnterpriseId = wechatEnterpriseId;
	}

	public String getWechatOpenPlatformId() {
		return wechatOpenPlatformId;
	}

	public void setWechatOpenPlatformId(String wechatOpenPlatformId) {
		this.wechatOpenPlatformId = wechatOpenPlatformId;
	}

	public String getRelEntityName() {
		return relEntityName;
	}

	public void setRelEntityName(String relEntityName) {
		this.relEntityName = relEntityName;
	}

	@ManyToOne
	@JoinColumn(name = "department_id")
	public Department getDepartment() {
		return department;
	}

	public void setDepartment(Department department) {
		this.department = department;
	}

	/**
	 * Derived rather than mapped, so it adds no column. It gives null when there is no department,
	 * without loading anything else.
	 */
	@Transient
	public String getDepId() {
		return department == null ? null : department.getId();
	}

	@ManyToOne
	@JoinColumn(name = "position_id")
	public Position getPosition() {
		return position;
	}

	public void setPosition(Position position) {
		this.position = position;
	}

	@ManyToOne
	@JoinColumn(name = "organization_id")
	public Organization getOrganization() {
		return organization;
	}

	public void setOrganization(Organization organization) {
		this.organization = organization;
	}

	@ManyToOne
	@JoinColumn(name = "type_id")
	public Dict getType() {
		return type;
	}

	public void setType(Dict type) {
		this.type = type;
	}

	/**
	 * Leaving both the superior and the subordinates out of JSON keeps the serializer from walking
	 * the cycle in which a user's subordinate points back to it as superior.
	 */
	@JsonIgnore
	@ManyToOne
	@JoinColumn(name = "superior_id")
	public User getDirectSuperior() {
		return directSuperior;
	}

	public void setDirectSuperior(User directSuperior) {
		this.directSuperior = directSuperior;
	}

	/**
	 * Inverse side of directSuperior: a user becomes a subordinate by setting its directSuperior.
	 * Merge cascades to the subordinates.
	 */
	@JsonIgnore
	@OneToMany(mappedBy = "directSuperior", cascade = { CascadeType.MERGE, CascadeType.REFRESH })
	public List<User> getSubordinates() {
		return subordinates;
	}

	public void setSubordinates(List<User> subordinates) {
		this.subordinates = subordinates;
	}

	/**
	 * This side owns sys_user_role; Role.userList is the inverse side.
	 */
	@ManyToMany
	@JoinTable(name = "sys_user_role", joinColumns = { @JoinColumn(name = "user_id") }, inverseJoinColumns = {
			@JoinColumn(name = "role_id") })
	public Set<Role> getRoleList() {
		return roleList;
	}

	public void setRoleList(Set<Role> roleList) {
		this.roleList = roleList;
	}

	/**
	 * Inverse side of Group.userList; membership is changed on the Group side.
	 */
	@JsonIgnore
	@ManyToMany(mappedBy = "userList")
	public List<Group> getGroupList() {
		return groupList;
	}

	public void setGroupList(List<Group> groupList) {
		this.groupList = groupList;
	}

	/**
	 * Not persisted. It holds whatever object the caller attached for the current request.
	 */
	@Transient
	public Object getRelativeObj() {
		return relativeObj;
	}

	public void setRelativeObj(Object relativeObj) {
		this.relativeObj = relativeObj;
	}

	/**
	 * Null in gives null out. Department, organisation, position, type and superior give their
	 * ids (and names where the model has them), or null when missing.
	 */
	public static UserModel convertToUserModel(User user)
	{
		// Each linked entity is read once into a local and tested for null. A user with no links
		// still yields a model, with null ids.
		if (user == null)
			return null;
		UserModel um = new UserModel();
		um.setId(user.getId());
		um.setAccount(user.getAccount());
		um.setUsername(user.getUsername());
		um.setSex(user.getSex());
		um.setCellphone(user.getCellphone());
		um.setIdCard(user.getIdCard());
		um.setOrgId(user.getOrganization() != null ? user.getOrganization().getId() : null);
		Department dep = user.getDepartment();
		um.setDepId(dep != null ? dep.getId() : null);
		// The entity's name wins over the free-text copy. For example, with department named 财务
		// and depname 旧部, the model gets 财务; with no department it gets 旧部.
		um.setDepName(dep != null ? dep.getName() : user.getDepname());
		Position pos = user.getPosition();
		um.setPosId(pos != null ? pos.getId() : null);
		// Same rule for the position name: the Position entity's name first, then the free-text
		// posName.
		um.setPosName(pos != null ? pos.getName() : user.getPosName());
		Dict type = user.getType();
		um.setTypeId(type != null ? type.getId() : null);
		// All three type fields come from the same Dict and are null together when the user has no
		// type.
		um.setTypeCode(type != null ? type.getCode() : null);
		um.setTypeName(type != null ? type.getName() : null);
		User superior = user.getDirectSuperior();
		um.setSuperiorId(superior != null ? superior.getId() : null);
		um.setSuperiorName(superior != null ? superior.getUsername() : null);
		return um;
	}

	/**
	 * Snapshot of the user's current organisation, department, position and phone, as a new,
	 * unsaved history row. Null in gives null out.
	 */
	public static UserHistory convertToHistory(User user)
	{
		// Unlike convertToUserModel, this uses no fallback to depname or posName, so a missing
		// entity leaves both its id and its name null in the snapshot.
		if (user == null)
			return null;
		// The history row gets no id here. BaseEntity's uuid generator assigns one when it is
		// saved, so each save inserts a new row.
		UserHistory uh = new UserHistory();
		uh.setUserId(user.getId());
		uh.setAccount(user.getAccount());
		uh.setUsername(user.getUsername());
		uh.setCellphone(user.getCellphone());
		Organization org = user.getOrganization();
		uh.setOrgId(org != null ? org.getId() : null);
		uh.setOrgName(org != null ? org.getName() : null);
		Department dep = user.getDepartment();
		uh.setDepId(dep != null ? dep.getId() : null);
		uh.setDepName(dep != null ? dep.getName() : null);
		Position pos = user.getPosition();
		uh.setPosId(pos != null ? pos.getId() : null);
		uh.setPosName(pos != null ? pos.getName() : null);
		return uh;
	}
}
