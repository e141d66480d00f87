/*
 * Checks that Language picks the bundles/i18n file by the default locale, falling back from fr_CA
 * to fr to the default file, and looks up keys the bundle lacks in the registered language
 * packages.
 */
package com.dallera.osgi.framework.i18n;

import static org.junit.Assert.assertEquals;

import com.dallera.OsgiTestSupport;
import com.dallera.i18n.LanguageFactory;
import com.dallera.i18n.LanguageIface;

import java.util.Locale;

import org.junit.Test;
import org.osgi.framework.Bundle;

public class LanguageTest {

	@Test
	public void readsTheFileOfTheUserLocaleThenTheLanguagePackages() throws Exception {
		Bundle bundle = OsgiTestSupport.install("i18n");
		Locale locale = Locale.getDefault();
		try {
			Locale.setDefault(Locale.CANADA_FRENCH);
			assertEquals("fr_CA 7", LanguageFactory.getLanguage(bundle).getI18n("greet", new Object[] { 7 }));
			Locale.setDefault(Locale.FRANCE);
			// Without params {0} stays as written.
			assertEquals("fr {0}", LanguageFactory.getLanguage(bundle).getI18n("greet"));
			Locale.setDefault(Locale.GERMANY);
			LanguageIface language = LanguageFactory.getLanguage(bundle);
			assertEquals("default {0}", language.getI18n("greet"));
			// No package is registered yet, so an unknown key gives "".
			assertEquals("", language.getI18n("pack.only"));
			LanguageFactory.getLanguagePackages().put("test.pack", OsgiTestSupport.install("app"));
			// The same Language finds the key once bundles/app is registered, so packages are read
			// at each lookup.
			assertEquals("from pack", language.getI18n("pack.only"));
		} finally {
			// Locale and packages are JVM-wide, so both are restored.
			Locale.setDefault(locale);
			LanguageFactory.getLanguagePackages().remove("test.pack");
		}
	}
}
