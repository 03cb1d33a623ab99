/*
 * Blank tests treat null and whitespace-only strings as empty. The two conversions turn a set of
 * strings into a quoted, comma-separated list and turn such a list back into an ordered set.
 */
package com.velbetec.util;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 字符串工具类
 */
public class StringUtils {

	/**
	 * 非空且不全是空白
	 */
	public static boolean isValid(String str) {
		return isNotBlank(str);
	}

	public static boolean isNotValid(String str) {
		return isBlank(str);
	}

	public static boolean isBlank(String str) {
		return str == null || str.trim().isEmpty();
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	/**
	 * 集合转为sql字符串，如 'a','b'；空集合为""
	 */
	public static String setToSqlStrs(Set<String> set) {
		StringBuilder sb = new StringBuilder();
		if (set != null) {
			// The output follows the set's own iteration order. For example, a LinkedHashSet of a
			// and b gives 'a','b'.
			for (String s : set) {
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append("'").append(s).append("'");
			}
		}
		return sb.toString();
	}

	/**
	 * 逗号分隔的字符串（可带单引号）转为集合，忽略空项
	 */
	public static Set<String> sqlStrsToSet(String strs) {
		Set<String> set = new LinkedHashSet<String>();
		if (isBlank(strs)) {
			return set;
		}
		for (String s : strs.split(",")) {
			s = s.trim();
			// Only a value quoted on both ends loses its quotes. For example, " 'a', b ,'' " gives
			// {a, b}: the empty quoted item is dropped.
			if (s.length() >= 2 && s.startsWith("'") && s.endsWith("'")) {
				s = s.substring(1, s.length() - 1).trim();
			}
			if (!s.isEmpty()) {
				// A LinkedHashSet keeps the first occurrence of each value in input order and
				// drops repeats.
				set.add(s);
			}
		}
		return set;
	}
}
