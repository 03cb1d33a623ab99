/*
 * Serializable holder for the login result that the CAS service's postlogin returns, with a plain
 * getter and setter per field; callers compare result with success to decide whether ticket and
 * loginname are meaningful.
 */
package com.velbetec.auth;

import java.io.Serializable;

/**
 * CAS服务/postlogin返回的登录结果
 */
public class SSOResponses implements Serializable {

	private static final long serialVersionUID = 1L;

	private String result; // 成功时为success

	private String loginname; // 登录名

	private String ticket; // service ticket

	private String msg; // 提示信息

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getLoginname() {
		return loginname;
	}

	public void setLoginname(String loginname) {
		this.loginname = loginname;
	}

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
