/*
 * Captures the console bundle and the value of its "Osig-Clound" manifest header when the bundle
 * starts. It then hands both to the actions through static getters, which build the page and
 * stylesheet addresses by appending fixed paths to that value.
 */
package com.dallera.osgi.console.common;

import com.dallera.osgi.framework.common.JxActivator;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public class Activator extends JxActivator {
    private static String osgiServer = null;
    private static Bundle bundle;

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        bundle = context.getBundle();
        // A missing header leaves the server value null, and the URL getters then concatenate that
        // null.
        osgiServer = bundle.getHeaders().get("Osig-Clound");

    }

    /**
     * @return the osgiServer
     */
    public static String getOsgiServer() {
        return osgiServer;
    }

    public static String getOsgiURL() {
        return osgiServer + "/JxOsgiClound/plugin.action";
    }

    public static String getOsgiCss() {
        return osgiServer + "/static/JxOsgiClound/skins/default/css/default.css";
    }

    public static Bundle getBundle() {
        return bundle;
    }
}
