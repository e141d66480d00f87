/*
 * Checks that PropertiesBundle gives empty Properties for a null bundle and for bundles/i18n, and
 * the entries a=1 and b=2 for bundles/app.
 */
package com.dallera.osgi.framework.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dallera.OsgiTestSupport;

import java.util.Properties;

import org.junit.Test;

public class PropertiesBundleTest {

	@Test
	public void gathersTheMetaInfPropertiesOfTheBundleAsked() throws Exception {
		PropertiesBundle properties = new PropertiesBundle();
		assertTrue(properties.getProperties(null).isEmpty());
		Properties app = properties.getProperties(OsgiTestSupport.install("app"));
		assertEquals("1", app.getProperty("a"));
		assertEquals("2", app.getProperty("b"));
		assertTrue(properties.getProperties(OsgiTestSupport.install("i18n")).isEmpty());
	}
}
