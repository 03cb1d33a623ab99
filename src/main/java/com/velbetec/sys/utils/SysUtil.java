/*
 * Web helpers that get the session from a request, write a script sending the top browser window
 * to a URL, and return the default organization as JSON.
 */
package com.velbetec.sys.utils;

import com.velbetec.common.JsonMapper;
import com.velbetec.sys.entity.Organization;
import com.velbetec.sys.service.OrgService;
import com.velbetec.sys.service.impl.OrgServiceImpl;
import com.velbetec.util.SpringContextHolder;
import com.velbetec.util.StringUtils;
import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.shiro.web.util.WebUtils;

public class SysUtil {

	public static HttpSession getSession(HttpServletRequest request) {
		return WebUtils.toHttp(request).getSession();
	}

	/**
	 *
	 * @Title: redirectFromTop
	 * @param response
	 * @param url
	 * @Description: 从页面顶级的js控制页面刷新
	 */
	public static void redirectFromTop(HttpServletResponse response, String url) {
		if (StringUtils.isNotValid(url)) {
			// An invalid url writes nothing to the response.
			return;
		}
		try {
			PrintWriter out = response.getWriter();
			// 转义url，避免跳出js字符串或script标签
			String safeUrl = url.replace("\\", "\\\\").replace("'", "\\'").replace("<", "\\x3C")
					.replace("\r", "\\r").replace("\n", "\\n");
			out.println("<script>");
			// Example: the url a'b is written as a\'b, and </script> as \x3C/script>, so the page
			// reads the value as one string.
			out.println("window.top.location.href='" + safeUrl + "';");
			out.println("</script>");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resolved from SpringContextHolder once at class initialization, by the implementation class
	 * OrgServiceImpl rather than the interface.
	 */
	private static OrgService orgService = SpringContextHolder.getBean(OrgServiceImpl.class);

	/**
	 *
	 * @Title: getDefaultOrgInfo
	 * @return
	 * @Description: 获得默认的org的json信息
	 */
	public static String getDefaultOrgInfo() {
		Organization org = orgService.getDefaultOrg();
		// "{}" is kept as the result when serialization throws, so callers get an empty JSON
		// object on failure.
		String orgInfo = "{}";
		try {
			// Only the field names id, name and code are passed to toJsonInclude.
			orgInfo = JsonMapper.toJsonInclude(org, Organization.class, new String[]{"id", "name", "code"});
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
		return orgInfo;
	}
}
