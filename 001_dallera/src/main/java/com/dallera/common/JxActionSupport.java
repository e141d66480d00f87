package com.dallera.common;

import com.dallera.jbo.auth.JxSession;
import com.dallera.jbo.auth.PermissionFactory;
import com.opensymphony.xwork2.ActionSupport;

/**
 * Action基类
 */
public class JxActionSupport extends ActionSupport {

	private static final long serialVersionUID = -2934652254187435781L;

	/**
	 * @return true when the signed-in user may use the function of the app
	 */
	public boolean isPermission(String app, String function) {
		return PermissionFactory.getPermissionInstance().hasFunctions(app, function);
	}

	/**
	 * @return true when a user is signed in
	 */
	public boolean isPermission() {
		return JxSession.getJxUserInfo() != null;
	}
}
