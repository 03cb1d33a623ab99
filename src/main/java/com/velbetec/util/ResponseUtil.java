/*
 * Wraps a result in a map with the keys code, msg and data, storing any null values as they are.
 */
package com.velbetec.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 统一的返回结果
 */
public class ResponseUtil {

	public static Map<String, Object> getResponse(int code, String msg, Object data) {
		Map<String, Object> resp = new HashMap<String, Object>();
		resp.put("code", code);
		resp.put("msg", msg);
		resp.put("data", data);
		return resp;
	}
}
