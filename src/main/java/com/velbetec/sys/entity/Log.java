/*
 * JPA entity for a change record in sys_log: the class name and id of the changed entity, the
 * acting user's name and a text description of the change. The four-argument constructor chains to
 * the no-argument one first, so BaseEntity's constructor runs for both.
 */
package com.velbetec.sys.entity;

import com.velbetec.sys.model.BaseEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 操作日志Entity类
 */
@Entity
@Table(name = "sys_log")
public class Log extends BaseEntity
{
	private static final long serialVersionUID = 1L;

	private String entityName; // 被修改实体的类名

	private String entityId; // 被修改实体的id

	private String userName; // 用户姓名

	/**
	 * The database column is declared with length 2000.
	 */
	private String record; // 修改内容

	public Log() {
		super();
	}

	public Log(String entityName, String entityId, String userName, String record) {
		this();
		this.entityName = entityName;
		this.entityId = entityId;
		this.userName = userName;
		this.record = record;
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	@Column(length = 2000)
	public String getRecord() {
		return record;
	}

	public void setRecord(String record) {
		this.record = record;
	}
}
