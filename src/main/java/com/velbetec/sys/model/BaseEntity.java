package com.velbetec.sys.model;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

import org.hibernate.annotations.GenericGenerator;

/**
 * 实体基类：32位uuid主键、逻辑删除标记、创建人、创建及操作时间
 */
@MappedSuperclass
public abstract class BaseEntity implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String id;

	/**
	 * 0 for live rows, 1 once soft-deleted. Starts at 0, as the finders filter del=0 and many create
	 * paths never set it.
	 */
	private Integer del = 0; // 删除标记

	private Date createDate; // 创建时间

	private String createUserId; // 创建人id

	private Date optime; // 操作时间

	/**
	 * True when the two entities are not the same row: one of them null and the other not, or
	 * different ids. Two nulls are equal.
	 */
	public static boolean isNotEqual(BaseEntity a, BaseEntity b)
	{
		if (a == null || b == null)
			return a != b;
		String idA = a.getId();
		String idB = b.getId();
		return idA == null ? idB != null : !idA.equals(idB);
	}

	@Id
	@GeneratedValue(generator = "uuid")
	@GenericGenerator(name = "uuid", strategy = "uuid")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Integer getDel() {
		return del;
	}

	public void setDel(Integer del) {
		this.del = del;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public String getCreateUserId() {
		return createUserId;
	}

	public void setCreateUserId(String createUserId) {
		this.createUserId = createUserId;
	}

	/**
	 * Keeps only the user's id; no user gives a null creator.
	 */
	public void setCreateUser(UserModel user) {
		this.createUserId = user == null ? null : user.getId();
	}

	public Date getOptime() {
		return optime;
	}

	public void setOptime(Date optime) {
		this.optime = optime;
	}
}
