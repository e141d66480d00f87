package com.dallera.jbo.auth;

import javax.servlet.http.HttpServletRequest;

public class PermissionFactory {

	/**
	 * Function F of app A is granted when the signed-in user has the role "A.F".
	 */
	public static PermissionIFace getPermissionInstance() {
		return (app, function) -> {
			HttpServletRequest request = JxSession.getRequest();
			return request != null && request.isUserInRole(app + "." + function);
		};
	}
}
