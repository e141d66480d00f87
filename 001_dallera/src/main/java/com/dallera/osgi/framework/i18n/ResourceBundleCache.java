/*
 * Caches one resource bundle per locale for a single bundle, read from the most specific res/lang
 * properties file the bundle has.
 */
package com.dallera.osgi.framework.i18n;

import java.net.URL;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

import org.osgi.framework.Bundle;

/**
 * 按Locale缓存捆绑包的资源包, read from the bundle's res/lang*.properties.
 */
public class ResourceBundleCache {
	private final Bundle bundle;
	private final Map<Locale, ResourceBundle> cache = new ConcurrentHashMap<Locale, ResourceBundle>();

	public ResourceBundleCache(Bundle bundle) {
		this.bundle = bundle;
	}

	/**
	 * The first of res/lang_<lang>_<COUNTRY>.properties, res/lang_<lang>.properties and
	 * res/lang.properties that exists; an empty one when none does.
	 */
	public ResourceBundle getResourceBundle(Locale locale) {
		// A null locale becomes the default at call time and is cached under it.
		Locale loc = locale == null ? Locale.getDefault() : locale;
		// Entries are never removed, so a file added later is not seen for a locale already read.
		return cache.computeIfAbsent(loc, l -> {
			// For zh_CN the names tried are res/lang_zh_CN.properties, res/lang_zh.properties,
			// res/lang.properties; a locale with no country, such as en, tries
			// res/lang_en_.properties first.
			String[] names = { "res/lang_" + l.getLanguage() + "_" + l.getCountry() + ".properties",
					"res/lang_" + l.getLanguage() + ".properties", "res/lang.properties" };
			URL source = null;
			for (int i = 0; i < names.length && source == null; i++) {
				source = bundle.getEntry(names[i]);
			}
			return new ConsolePropertyResourceBundle(null, source);
		});
	}
}
