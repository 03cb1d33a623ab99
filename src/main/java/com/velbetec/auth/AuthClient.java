/*
 * Posts a login form to a CAS-style server over HTTP and returns the raw response body as text.
 * The four-argument overload delegates to the six-argument one, which builds the form with append,
 * writes it as UTF-8 and reads whichever stream matches the status code. The connection is
 * disconnected in a finally block, so it is released on success and on exceptions.
 */
package com.velbetec.auth;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 向CAS服务提交登录表单
 */
public class AuthClient {

	/**
	 * Passes null for wechatId and wechatType, so append leaves both out of the form.
	 */
	public static String getTicketGrantingTicket(String server, String account, String password, String service)
			throws IOException {
		return getTicketGrantingTicket(server, account, password, null, null, service);
	}

	/**
	 * POST表单到server，返回响应内容；值为null的字段不提交
	 */
	public static String getTicketGrantingTicket(String server, String account, String password, String wechatId,
			String wechatType, String service) throws IOException {
		// Null values are skipped: account "a", password "b" and service null give
		// "account=a&password=b".
		StringBuilder form = new StringBuilder();
		append(form, "account", account);
		append(form, "password", password);
		append(form, "wechatId", wechatId);
		append(form, "wechatType", wechatType);
		append(form, "service", service);

		HttpURLConnection conn = (HttpURLConnection) new URL(server).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(form.toString().getBytes("UTF-8"));
			}
			// Statuses of 400 and above read the error stream, so a rejected login still returns
			// the server's body; a null error stream yields an empty string.
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				try {
					byte[] buf = new byte[4096];
					for (int n; (n = in.read(buf)) != -1;) {
						body.write(buf, 0, n);
					}
				} finally {
					in.close();
				}
			}
			// The body is decoded as UTF-8 whatever charset the server reports.
			return body.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Writes name=value with the value URL-encoded as UTF-8, adding & only when the form already
	 * has content.
	 */
	private static void append(StringBuilder form, String name, String value) throws IOException {
		if (value == null) {
			return;
		}
		if (form.length() > 0) {
			form.append('&');
		}
		form.append(name).append('=').append(URLEncoder.encode(value, "UTF-8"));
	}
}
