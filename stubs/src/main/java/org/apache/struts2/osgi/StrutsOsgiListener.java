/*
 * Stand-in for the Struts OSGi plugin's servlet context listener: starts the OSGi host when the
 * web app starts, stores it under the context attribute "__struts_osgi_host", and stops it when
 * the web app ends.
 */
package org.apache.struts2.osgi;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.struts2.osgi.host.OsgiHost;

public class StrutsOsgiListener implements ServletContextListener {

	public static final String OSGI_HOST = "__struts_osgi_host";
	private final OsgiHost host = new OsgiHost();

	@Override
	public void contextInitialized(ServletContextEvent event) {
		try {
			host.init(event.getServletContext());
		} catch (Exception e) {
			throw new IllegalStateException("OSGi host failed to start", e);
		}
		event.getServletContext().setAttribute(OSGI_HOST, host);
	}

	@Override
	public void contextDestroyed(ServletContextEvent event) {
		try {
			host.destroy();
		} catch (Exception e) {
			event.getServletContext().log("OSGi host failed to stop", e);
		}
	}
}
