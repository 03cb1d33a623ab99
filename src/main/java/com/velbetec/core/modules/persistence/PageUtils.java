/*
 * Static store for paging defaults, written by initPage and read through the getters; until
 * initPage runs the page size is 0 and the strings are null.
 */
package com.velbetec.core.modules.persistence;

/**
 * 分页默认参数，启动时由AppInit从配置文件设置
 */
public class PageUtils {

	private static int defaultPageSize; // 默认每页条数

	private static String pageSizes; // 可选的每页条数，如 10,20,50

	private static String defaultSort; // 默认排序字段

	private static String defaultOrderBy; // 默认排序方向

	public static void initPage(int defaultPageSize, String pageSizes, String defaultSort, String defaultOrderBy) {
		PageUtils.defaultPageSize = defaultPageSize;
		PageUtils.pageSizes = pageSizes;
		PageUtils.defaultSort = defaultSort;
		PageUtils.defaultOrderBy = defaultOrderBy;
	}

	public static int getDefaultPageSize() {
		return defaultPageSize;
	}

	public static String getPageSizes() {
		return pageSizes;
	}

	public static String getDefaultSort() {
		return defaultSort;
	}

	public static String getDefaultOrderBy() {
		return defaultOrderBy;
	}
}
