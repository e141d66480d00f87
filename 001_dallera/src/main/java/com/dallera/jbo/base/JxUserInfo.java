/*
 * Immutable record of the signed-in user: id, language tag, and the remote address and host, as
 * JxSession fills them from the current request.
 */
package com.dallera.jbo.base;

/**
 * 登录用户信息
 */
public class JxUserInfo {
	private final String userid;
	private final String langcode;
	private final String loginIp;
	private final String loginMachine;

	public JxUserInfo(String userid, String langcode, String loginIp, String loginMachine) {
		this.userid = userid;
		this.langcode = langcode;
		this.loginIp = loginIp;
		this.loginMachine = loginMachine;
	}

	public String getUserid() {
		return userid;
	}

	public String getLangcode() {
		return langcode;
	}

	public String getLoginIp() {
		return loginIp;
	}

	public String getLoginMachine() {
		return loginMachine;
	}
}
