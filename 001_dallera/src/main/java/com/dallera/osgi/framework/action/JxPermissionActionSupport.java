/*
 * Action base whose execute runs the inherited no-argument permission check, ignores its result
 * and always returns "success".
 */
package com.dallera.osgi.framework.action;

/**
 * 用户拥有一种权限就可以访问
 */
public abstract class JxPermissionActionSupport extends JxOsgiActionSupport{

	private static final long serialVersionUID = 7742584997062957004L;

	@Override
	public String execute() {
		super.isPermission();
		return "success";
	}
	
}
