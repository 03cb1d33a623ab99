/*
 * Holds one page of query results: the requested page number and size, the total row count and the
 * rows. getFirstResult turns the 1-based page number into a 0-based offset for the query.
 */
package com.velbetec.base.model;

import java.io.Serializable;
import java.util.List;

/**
 * 分页结果，页码从1开始
 */
public class Pager implements Serializable {

	private static final long serialVersionUID = 1L;

	private int pageNumber; // 页码

	private int pageSize; // 每页条数

	private long total; // 总条数

	private List<?> rows; // 当前页数据

	public Pager(int pageNumber, int pageSize) {
		this.pageNumber = pageNumber;
		this.pageSize = pageSize;
	}

	/**
	 * 当前页第一条的下标，第1页为0
	 */
	public int getFirstResult() {
		// Page 3 with size 20 gives (3-1)*20 = 40; page 1 gives 0.
		return (pageNumber - 1) * pageSize;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public int getPageSize() {
		return pageSize;
	}

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}

	@SuppressWarnings("rawtypes")
	public List getRows() {
		return rows;
	}

	public void setRows(List<?> rows) {
		this.rows = rows;
	}
}
