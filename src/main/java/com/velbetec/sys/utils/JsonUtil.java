/*
 * Turns a Java object into JSON text with json-lib, either as a JSON object or, through JSONArray,
 * as a JSON array.
 */
package com.velbetec.sys.utils;

import javax.transaction.Transactional;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * java对象转成json对象的工具类
 *
 */
public class JsonUtil {
	@Transactional
	public static String toJsonStringObj(Object obj) {
		return JSONObject.fromObject(obj).toString();
	}

	@Transactional
	public static String toJsonStringArray(Object obj) {
		return JSONArray.fromObject(obj).toString();
	}
}
