package com.dallera.util;

public class SysPropertyUtil {

	/**
	 * @return the web app's context path (dallera.web.base), "" for the root
	 */
	public static String getBase() {
		return System.getProperty("dallera.web.base", "");
	}
}
