/*
 * Stand-in for the Struts OSGi plugin's host, which no registry serves here. It starts an
 * embedded Apache Felix framework, installs and starts the jars of WEB-INF/classes/bundles/<N>/
 * at start level N, and lists the bundles. The real work is Felix's.
 */
package org.apache.struts2.osgi.host;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.ServletContext;

import org.apache.felix.framework.Felix;
import org.apache.struts2.osgi.DefaultBundleAccessor;
import org.osgi.framework.Bundle;
import org.osgi.framework.startlevel.BundleStartLevel;

public class OsgiHost {

	private Felix felix;

	public void init(ServletContext servletContext) throws Exception {
		Map<String, String> config = new HashMap<String, String>();
		config.put("org.osgi.framework.storage", new File((File) servletContext.getAttribute(ServletContext.TEMPDIR), "felix-cache").getPath());
		config.put("org.osgi.framework.storage.clean", "onFirstInit");
		// Bundles load the platform and the shell API from the web app, so they share its classes.
		config.put("org.osgi.framework.bundle.parent", "framework");
		config.put("org.osgi.framework.bootdelegation", "com.dallera.*,org.apache.felix.shell");
		config.put("org.osgi.framework.startlevel.beginning", "2");
		config.put("felix.startlevel.bundle", "2");
		felix = new Felix(config);
		felix.start();
		DefaultBundleAccessor.getInstance().setBundleContext(felix.getBundleContext());
		String root = servletContext.getRealPath("/WEB-INF/classes/bundles");
		File[] levels = root == null ? null : new File(root).listFiles(File::isDirectory);
		if (levels == null) return;
		Arrays.sort(levels);
		for (File level : levels) {
			File[] jars = level.listFiles((dir, name) -> name.endsWith(".jar"));
			if (jars == null) continue;
			Arrays.sort(jars);
			for (File jar : jars) {
				try {
					Bundle bundle = felix.getBundleContext().installBundle(jar.toURI().toString());
					bundle.adapt(BundleStartLevel.class).setStartLevel(Integer.parseInt(level.getName()));
					bundle.start();
				} catch (Exception e) {
					// One jar that fails does not keep the others from starting
					servletContext.log("can not start " + jar, e);
				}
			}
		}
	}

	public void destroy() throws Exception {
		felix.stop();
		felix.waitForStop(10000);
	}

	/** Every bundle, by symbolic name, as the framework holds them now. */
	public Map<String, Bundle> getBundles() {
		Map<String, Bundle> bundles = new LinkedHashMap<String, Bundle>();
		for (Bundle bundle : felix.getBundleContext().getBundles()) bundles.put(bundle.getSymbolicName(), bundle);
		return bundles;
	}

	/** The active bundles, by symbolic name. */
	public Map<String, Bundle> getActiveBundles() {
		Map<String, Bundle> bundles = getBundles();
		bundles.values().removeIf(bundle -> bundle.getState() != Bundle.ACTIVE);
		return bundles;
	}
}
