/*
 * Builds OsgiDashboardLetPlugin from three test bundles and checks what it derives from their
 * LetHome header, the web base and the bundle's language file.
 */
package com.dallera.osgi.framework.common;

import static org.junit.Assert.assertEquals;

import com.dallera.OsgiTestSupport;

import org.junit.Test;

/**
 * The LetHome of bundles/app is "/hr/let/index.jsp", that of bundles/i18n "hr/index.jsp", that of
 * bundles/sql "index.jsp".
 */
public class OsgiDashboardLetPluginTest {

	@Test
	public void describesTheLetFromTheBundleHeadersAndLanguage() throws Exception {
		// Every URL expected below starts with this base.
		System.setProperty("dallera.web.base", "/web");
		try {
			OsgiDashboardLetPlugin let = new OsgiDashboardLetPlugin(OsgiTestSupport.install("app"), null);
			// For "/hr/let/index.jsp" the id is the folder without the slash, "hr/let"; the
			// preview is base, "/static/", id, "/images/let.png".
			assertEquals("hr/let", let.getArtifactId());
			assertEquals("/web/static/hr/let/images/let.png", let.getPreview());
			assertEquals("/web/hr/let/index.jsp", let.getContent());
			assertEquals("Let title", let.getTitle());
			assertEquals("Let text", let.getDescription());
			let = new OsgiDashboardLetPlugin(OsgiTestSupport.install("i18n"), null);
			// For "hr/index.jsp" the id is "hr" and the content is base plus "/" plus LetHome.
			assertEquals("hr", let.getArtifactId());
			assertEquals("/web/hr/index.jsp", let.getContent());
			// A LetHome with no folder gives an empty id.
			assertEquals("", new OsgiDashboardLetPlugin(OsgiTestSupport.install("sql"), null).getArtifactId());
		} finally {
			System.clearProperty("dallera.web.base");
		}
	}
}
