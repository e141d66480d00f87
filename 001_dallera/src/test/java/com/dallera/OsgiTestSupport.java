package com.dallera;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.apache.felix.framework.Felix;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * One Felix framework for the tests, set up as the web app's host sets it up, and the test
 * bundles: folders under src/test/resources/bundles, installed by reference.
 */
public class OsgiTestSupport {
	private static Felix felix;

	public static synchronized BundleContext context() throws Exception {
		if (felix == null) {
			Map<String, String> config = new HashMap<String, String>();
			config.put("org.osgi.framework.storage", Files.createTempDirectory("felix").toString());
			config.put("org.osgi.framework.bundle.parent", "framework");
			config.put("org.osgi.framework.bootdelegation", "com.dallera.*");
			felix = new Felix(config);
			felix.start();
		}
		return felix.getBundleContext();
	}

	/**
	 * @return the installed, not started, bundle of the folder bundles/name (test resources)
	 */
	public static Bundle install(String name) throws Exception {
		return install(new File(OsgiTestSupport.class.getResource("/bundles/" + name).toURI()));
	}

	/**
	 * @return the installed, not started, bundle of the folder
	 */
	public static Bundle install(File folder) throws Exception {
		return context().installBundle("reference:" + folder.toURI());
	}
}
