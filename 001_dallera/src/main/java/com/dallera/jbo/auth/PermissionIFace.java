package com.dallera.jbo.auth;

/**
 * 权限
 */
public interface PermissionIFace {

	/**
	 * @return true when the user may use the function of the app
	 */
	boolean hasFunctions(String app, String function);
}
