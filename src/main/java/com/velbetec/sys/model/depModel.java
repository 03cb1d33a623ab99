/*
 * A read-only, serializable copy of a department with its parent, organisation and leader
 * flattened to ids and names. Every value is fixed in the constructor. There are no setters, so a
 * changed department needs a new instance. It also depends on no JPA session, so it can be sent
 * after the entity's session has closed.
 */
package com.velbetec.sys.model;

import java.io.Serializable;
import java.util.Date;

/**
 * 部门传输对象，由Department.convertToDepModel生成
 */
public class depModel implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Fields are final in practice: only the constructor writes them.
	 */
	private String id;
	private Integer del;
	private Date createDate;
	private String name;
	private String code;
	private String parentId;
	private String parentName;
	/**
	 * An Integer, so an unknown level can be null rather than 0.
	 */
	private Integer level;
	private String leaderName;
	private String phone;
	private String fax;
	/**
	 * Holds the email-type value passed in the constructor's emai position.
	 */
	private String emai;
	private String orgId;
	private String orgName;
	private String description;
	private Integer sortNum;
	/**
	 * leaderId and leaderUsername identify a leader user. leaderName is a separate value passed in
	 * on its own.
	 */
	private String leaderId;
	private String leaderUsername;
	private String shortName;

	/**
	 * The 19 arguments are positional, and most are Strings. Swapping two of them, such as
	 * parentId and orgId, still compiles and silently stores values in the wrong fields, so
	 * callers must follow this exact order.
	 */
	public depModel(String id, Integer del, Date createDate, String name, String code, String parentId, String parentName, Integer level, String leaderName, String phone, String fax, String emai, String orgId, String orgName, String description, Integer sortNum, String leaderId, String leaderUsername, String shortName) {
		this.id = id;
		this.del = del;
		this.createDate = createDate;
		this.name = name;
		this.code = code;
		this.parentId = parentId;
		this.parentName = parentName;
		this.level = level;
		this.leaderName = leaderName;
		this.phone = phone;
		this.fax = fax;
		this.emai = emai;
		this.orgId = orgId;
		this.orgName = orgName;
		this.description = description;
		this.sortNum = sortNum;
		this.leaderId = leaderId;
		this.leaderUsername = leaderUsername;
		this.shortName = shortName;
	}

	public String getId() {
		return id;
	}

	public Integer getDel() {
		return del;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}

	public String getParentId() {
		return parentId;
	}

	public String getParentName() {
		return parentName;
	}

	public Integer getLevel() {
		return level;
	}

	public String getLeaderName() {
		return leaderName;
	}

	public String getPhone() {
		return phone;
	}

	public String getFax() {
		return fax;
	}

	public String getEmai() {
		return emai;
	}

	public String getOrgId() {
		return orgId;
	}

	public String getOrgName() {
		return orgName;
	}

	public String getDescription() {
		return description;
	}

	public Integer getSortNum() {
		return sortNum;
	}

	public String getLeaderId() {
		return leaderId;
	}

	public String getLeaderUsername() {
		return leaderUsername;
	}

	public String getShortName() {
		return shortName;
	}
}
