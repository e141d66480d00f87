package com.dallera.osgi.framework.util;

import com.dallera.i18n.LanguageFactory;
import com.dallera.i18n.LanguageIface;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarFile;

import org.osgi.framework.Bundle;
import org.osgi.framework.startlevel.BundleStartLevel;

/**
 * Bundle 工具
 */
public class BundleUtil {

	/**
	 * @return the text of the key in the bundle's language, "" when there is none
	 */
	public static String getI18n(String key, Bundle bundle) {
		LanguageIface language = LanguageFactory.getLanguage(bundle);
		return language == null ? "" : language.getI18n(key);
	}

	public static String getI18n(String key, Object[] params, Bundle bundle) {
		LanguageIface language = LanguageFactory.getLanguage(bundle);
		return language == null ? "" : language.getI18n(key, params);
	}

	/**
	 * @return a map whose "status" is the text of the bundle state, from the language of bundle
	 */
	public static Map<String, String> loadPluginfo(int state, Bundle bundle) {
		Map<String, String> info = new HashMap<String, String>();
		info.put("status", getI18n("bundle.status." + state, bundle));
		return info;
	}

	/**
	 * @return true for the system bundle and the bundles of start level 1, false for null
	 */
	public static boolean isSystemPlugin(Bundle bundle) {
		if (bundle == null) return false;
		return bundle.getBundleId() == 0 || bundle.adapt(BundleStartLevel.class).getStartLevel() == 1;
	}

	/**
	 * @return the main attribute of the jar's manifest, null when it can't be read
	 */
	public static String getManifestProperty(String jarPath, String name) {
		try (JarFile jar = new JarFile(jarPath)) {
			return jar.getManifest().getMainAttributes().getValue(name);
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}
}
