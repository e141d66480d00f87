package com.dallera.distributed;

/**
 * 部署配置, read from the system properties jx.deploy and jx.homepage.
 */
public class Configuration {
	private static final Configuration INSTANCE = new Configuration();

	public static Configuration getInstance() {
		return INSTANCE;
	}

	/**
	 * @return true when several deployments share the database (jx.deploy)
	 */
	public boolean isDeploy() {
		return Boolean.getBoolean("jx.deploy");
	}

	/**
	 * @return this deployment's home page (jx.homepage)
	 */
	public String getHomepage() {
		return System.getProperty("jx.homepage");
	}
}
