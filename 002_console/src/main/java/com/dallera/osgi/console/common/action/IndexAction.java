/*
 * Struts action for the console's start page and for installing a plugin from a URL. install
 * downloads the jar into a bundles folder under the web root and turns the returned path into a
 * file URL. It hands that URL to ShellAction, then reports the new bundle's status or a failure
 * message through setMessage. The OSGi host is kept in a static field, so one injection serves
 * every instance and getOsgiHost. The page also reads the store catalogue, the stylesheet address
 * and the server value exposed here.
 */
package com.dallera.osgi.console.common.action;

import com.dallera.jbo.util.JxException;
import com.dallera.osgi.console.common.Activator;
import com.dallera.osgi.console.jbo.virtual.JxOsgiSet;
import com.dallera.osgi.console.util.ConsoleUtil;
import com.dallera.osgi.framework.action.JxOsgiActionSupport;
import com.dallera.osgi.framework.util.BundleUtil;
import com.dallera.util.StrUtil;
import com.dallera.util.UrlUtil;

import java.io.File;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

import org.apache.struts2.osgi.host.OsgiHost;
import org.apache.struts2.util.ServletContextAware;
import org.osgi.framework.Bundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IndexAction extends JxOsgiActionSupport implements ServletContextAware {
    private final static Logger LOG = LoggerFactory.getLogger(IndexAction.class);
    private static final long serialVersionUID = 7682532612687302675L;
    /**
     * Static: each setServletContext call overwrites the value for all instances.
     */
    private static OsgiHost osgiHost;
    private String jarUrl;

    public String execute() {
        return "success";
    }

    public String install() {
        if (StrUtil.isNull(jarUrl)) {
            return "success";
        }
        StringBuilder sb = new StringBuilder();
        // The property is appended as it is, so it needs a trailing separator for the folder names
        // to join onto it correctly.
        sb.append(System.getProperty("dallera.web.realpath"));
        String sep = File.separator;
        sb.append("WEB-INF").append(sep);
        sb.append("classes").append(sep);
        sb.append("bundles").append(sep);
        sb.append("2").append(sep);
        try {
            String file = UrlUtil.downloadFile(jarUrl, sb.toString(), "*.jar");
            if (file != null) {
                if (file.startsWith("file:///")) {
                    file = "file:/" + file.substring(8);
                } else if (!file.startsWith("file:/")) {
                    file = "file:/" + file;
                }
                ShellAction shell = new ShellAction();
                Bundle bundle = shell.installAndStart(file);
                if (bundle != null) {
                    // The message shown is the status entry that BundleUtil derives from the new
                    // bundle's state.
                    Map<String, String> map = BundleUtil.loadPluginfo(bundle.getState(), getBundle());
                    setMessage(map.get("status"));
                    ConsoleUtil.cofingdb(bundle, false);
                } else {
                    setMessage(getI18n("uploadAction.install.fail"));
                }

            }
        } catch (JxException e) {
            LOG.warn(e.getMessage(), e);
            setMessage(getI18n("uploadAction.install.fail"));
        }
        // Every path returns the same result, and a null download leaves the message untouched.
        return "success";
    }

    public void setServletContext(ServletContext servletContext) {
        IndexAction.osgiHost = (OsgiHost) servletContext.getAttribute("__struts_osgi_host");
    }

    /**
     * @return the osgiHost
     */
    public static OsgiHost getOsgiHost() {
        return osgiHost;
    }
    /**
     * @return the plugin store's catalogue, each entry with its local STATUS
     */
    public List<Map<String, Object>> getPlugins() throws JxException {
        return new JxOsgiSet().queryJson();
    }

    public String getCssUrl()
    {
        return Activator.getOsgiCss();
    }

    public String getJarUrl() {
        return jarUrl;
    }

    public void setJarUrl(String jarUrl) {
        this.jarUrl = jarUrl;
    }

    public Bundle getBundle()
    {
        return Activator.getBundle();
    }

    public String getOsgiServer()
    {
        return Activator.getOsgiServer();
    }
}
