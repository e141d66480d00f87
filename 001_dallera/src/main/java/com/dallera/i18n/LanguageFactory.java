package com.dallera.i18n;

import com.dallera.osgi.framework.i18n.Language;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.osgi.framework.Bundle;

public class LanguageFactory {
	/** The registered language packages, name to bundle; a package puts itself in. */
	private static final Map<String, Bundle> LANGUAGE_PACKAGES = new ConcurrentHashMap<String, Bundle>();

	/**
	 * A new Language on each call, since a Language keeps the first locale it reads.
	 * 
	 * @return null for a null bundle
	 */
	public static LanguageIface getLanguage(Bundle bundle) {
		return bundle == null ? null : new Language(bundle);
	}

	public static Map<String, Bundle> getLanguagePackages() {
		return LANGUAGE_PACKAGES;
	}
}
