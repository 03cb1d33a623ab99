/*
 * Builds the HashMap responses sent to the page: table data as a "total" count plus a "rows" list,
 * and form checks as a "valid" flag with an optional "message".
 */
package com.velbetec.sys.utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Page;

/**
 * bootstrap数据帮助类
 * 
 *
 */
public class BootstrapUtil {
	/**
	 * 根据total和数据获取一个map
	 * 
	 * @param total
	 *            总数
	 * @param data
	 *            数据
	 * @return
	 */
	public static Map<String, Object> getPageData(long total, List<? extends Object> data) {
		Map<String, Object> pageData = new HashMap<String, Object>();
		pageData.put("total", total);
		pageData.put("rows", data);
		return pageData;
	}

	/**
	 * 根据Page获取一个map
	 * 
	 * @param page
	 * @return
	 */
	public static <T> Map<String, Object> getPageData(Page<T> page) {
		Map<String, Object> pageData = new HashMap<String, Object>();
		// total is the element count across all pages, while rows holds only this page's content,
		// so total can exceed the rows size.
		pageData.put("total", page.getTotalElements());
		pageData.put("rows", page.getContent());
		return pageData;
	}

	/**
	 * 根据list获取一个map
	 * 
	 * @param data
	 * @return
	 */
	public static <T> Map<String, Object> getListData(List<T> data) {
		Map<String, Object> map = new HashMap<String, Object>();
		// total equals the list size, e.g. 3 items give total 3.
		map.put("total", data.size());
		map.put("rows", data);
		return map;
	}

	/**
	 * 表单验证输出的信息
	 * 
	 * @param exist
	 *            是否存在
	 * @param message
	 *            异常时的提示信息
	 * @return
	 */
	public static Map<String, Object> validate(Boolean exist, String message) {
		Map<String, Object> map = new HashMap<String, Object>();
		// valid is the inverse of exist, and exist must be non-null since it is unboxed; true
		// gives valid false plus message, false gives only valid true.
		map.put("valid", !exist);
		if (exist) {
			map.put("message", message);
		}
		return map;
	}
}
