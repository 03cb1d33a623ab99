/*
 * JPA entity for the sys_user_runas table. Each row links two users in one direction: fromUser
 * through from_user_id and toUser through to_user_id, both many-to-one mappings to User declared
 * on the getters.
 */
package com.velbetec.sys.entity;

import com.velbetec.sys.model.BaseEntity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "sys_user_runas")
public class UserRunAs extends BaseEntity{

	private static final long serialVersionUID = 1L;
	private User fromUser;

	private User toUser;

	public void setFromUser(User fromUser)
	{
		this.fromUser=fromUser;
	}

	@ManyToOne
	@JoinColumn(name="from_user_id")
	public User getFromUser()
	{
		return this.fromUser;
	}

	public void setToUser(User toUser)
	{
		this.toUser=toUser;
	}

	@ManyToOne
	@JoinColumn(name="to_user_id")
	public User getToUser()
	{
		return this.toUser;
	}
}
