/*
 * Struts action behind the console's bundle page: it lists the host's bundles and starts, stops,
 * updates, uninstalls or restarts the one whose key arrives in the id request parameter. Each
 * operation looks the bundle up in the map the OSGi host exposes, so setServletContext must have
 * injected the host first. After an operation, view loads status details for the bundle into
 * pluginfo, which the page reads back through getPluginfo. Lifecycle failures are logged rather
 * than thrown, and a missing bundle ends the request with SUCCESS and no details.
 */
package com.dallera.osgi.console.common.action;

import com.dallera.jbo.auth.PermissionFactory;
import com.dallera.jbo.auth.PermissionIFace;
import com.dallera.osgi.console.common.Activator;
import com.dallera.osgi.console.util.ConsoleUtil;
import com.dallera.osgi.framework.action.JxOsgiActionSupport;
import com.dallera.osgi.framework.util.BundleUtil;
import com.dallera.util.DateUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

import org.apache.struts2.osgi.host.OsgiHost;
import org.apache.struts2.util.ServletContextAware;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BundlesAction extends JxOsgiActionSupport implements ServletContextAware {

    private static final long serialVersionUID = 4243163002164521004L;

    private final static Logger LOG = LoggerFactory.getLogger(BundlesAction.class);

    /**
     * Taken from a servlet context attribute in setServletContext; null until that runs.
     */
    private OsgiHost osgiHost;

    private String id;

    private String act;

    private String status;

    private Map<String, String> pluginfo;

    public String view(Bundle bundle)
    {
        // The result name does not depend on the bundle; only pluginfo changes.
        loadPluginfo(bundle);
        return SUCCESS;
    }

    /**
     * Derives the details from the target bundle's state together with this console's own bundle.
     * A null argument leaves the previously loaded map, possibly null, in place and returns it.
     */
    public Map<String, String> loadPluginfo(Bundle bundle)
    {
        if (bundle != null)
        {
            pluginfo = BundleUtil.loadPluginfo(bundle.getState(), getBundle());
        }
        return pluginfo;
    }

    /**
     * Reads the Bnd-LastModified header as a number and formats it through DateUtil. It returns
     * null for a null bundle, a missing header, or text that does not parse; the last case is
     * logged at info level.
     */
    public String getLastModified(Bundle bundle)
    {
        if (bundle == null)
        {
            return null;
        }
        String bl = bundle.getHeaders().get("Bnd-LastModified");
        try
        {
            if (bl == null)
            {
                return null;
            }
            else
            {
                long blm = Long.parseLong(bl);
                return DateUtil.longToDateTime(blm);
            }
        }
        catch (Exception e)
        {
            LOG.info(e.getMessage());
            return null;
        }
    }

    public String start()
    {
        // id is the key into the host's bundle map; an unknown key returns before any state
        // change.
        Bundle bd = osgiHost.getBundles().get(id);
        if (bd == null)
        {
            LOG.warn("not found bundle ." + id);
            return SUCCESS;
        }
        try
        {
            bd.start();
            // Runs only after a successful start. It is called with false here and with true in
            // stop.
            ConsoleUtil.cofingdb(bd, false);
            LOG.debug("start bundle " + id);
        }
        catch (BundleException e)
        {
            LOG.error(e.getMessage(), e);
            // Only start passes the failure text to the page; the other operations just log it.
            setMessage(e.getMessage());
        }

        return view(bd);
    }

    public String stop()
    {
        Bundle bd = osgiHost.getBundles().get(id);
        if (bd == null)
        {
            LOG.warn("not found bundle ." + id);
            return SUCCESS;
        }
        try
        {
            bd.stop();
            ConsoleUtil.cofingdb(bd, true);
            LOG.debug("stop bundle " + id);
        }
        catch (BundleException e)
        {
            LOG.error(e.getMessage(), e);
        }
        // view still runs after a failed stop, so the page shows whatever state the bundle
        // reached.
        return view(bd);
    }

    public String update()
    {
        Bundle bd = osgiHost.getBundles().get(id);
        if (bd == null)
        {
            LOG.warn("not found bundle ." + id);
            return SUCCESS;
        }

        try
        {
            bd.update();
            LOG.debug("update bundle " + id);
        }
        catch (BundleException e)
        {
            LOG.error(e.getMessage(), e);
        }
        return view(bd);
    }

    public String uninstall()
    {
        Bundle bd = osgiHost.getBundles().get(id);
        if (bd == null)
        {
            LOG.warn("not found bundle ." + id);
            return SUCCESS;
        }


        try
        {
            bd.uninstall();
            LOG.debug("uninstall bundle " + id);
        }
        catch (BundleException e)
        {
            LOG.error(e.getMessage(), e);
        }

        return view(bd);
    }

    public String restart()
    {
        Bundle bd = osgiHost.getBundles().get(id);
        if (bd == null)
        {
            LOG.warn("not found bundle ." + id);
            return SUCCESS;
        }
        try
        {
            // Location and symbolic name are captured before uninstalling, so the bundle can be
            // reinstalled from the same place and found again afterwards.
            String loc = bd.getLocation();
            String sn = bd.getSymbolicName();
            bd.uninstall();
            LOG.debug("uninstall bundle " + id + "," + loc);
            ShellAction shell = new ShellAction();
            // The reply of the shell install is not checked here; the lookup below decides whether
            // anything is started.
            shell.executeCommand("install " + loc);
            // The new bundle is looked up by symbolic name. If it is not found, view receives null
            // and pluginfo keeps its earlier value.
            bd = osgiHost.getBundles().get(sn);
            if (bd != null)
            {
                bd.start();
            }

        }
        catch (BundleException e)
        {
            LOG.error(e.getMessage(), e);
        }

        return view(bd);
    }

    public boolean isSystemPlugin(Bundle bundle)
    {
        return BundleUtil.isSystemPlugin(bundle);
    }

    /**
     * @return the pluginfo
     */
    public Map<String, String> getPluginfo()
    {
        return pluginfo;
    }

    public boolean canUpload()
    {
        PermissionIFace perm = PermissionFactory.getPermissionInstance();
        // Lets the page decide whether to offer uploading, using the permission instance the
        // factory returns.
        return perm.hasFunctions("OSGICONSOLE", "UPLOAD");
    }
    public void setServletContext(ServletContext servletContext) {
        this.osgiHost = (OsgiHost) servletContext.getAttribute("__struts_osgi_host");
    }

    /**
     * Check to see if struts is enabled for this bundle.
     *
     * @param bundle
     *            The bundle.
     * @return True if struts is enabled.
     */
    public boolean isStrutsEnabled(Bundle bundle) {

        // A missing header gives false because equalsIgnoreCase returns false for null. The
        // comparison ignores case, so "TRUE" also counts.
        return "true".equalsIgnoreCase(bundle.getHeaders().get("Struts2-Enabled"));
    }

    /**
     * Returns all bundles, struts enabled ones first, each group sorted by symbolic name.
     *
     * @return A sorted list of all bundles.
     */
    public Collection<Bundle> getBundles() {

        List<Bundle> bundles = new ArrayList<Bundle>(osgiHost.getBundles().values());
        // Example: enabled bundles b and d with disabled a and c come out as b, d, a, c. A mixed
        // pair is ordered by the flag alone, and a matching pair by symbolic name.
        Collections.sort(bundles, new Comparator<Bundle>() {

            @Override
            public int compare(Bundle bundle1, Bundle bundle2) {

                boolean bundle1StrutsEnabled = isStrutsEnabled(bundle1);
                boolean bundle2StrutsEnabled = isStrutsEnabled(bundle2);

                if ((bundle1StrutsEnabled && bundle2StrutsEnabled) || (!bundle1StrutsEnabled && !bundle2StrutsEnabled)) {
                    return bundle1.getSymbolicName().compareTo(bundle2.getSymbolicName());
                } else {
                    return bundle1StrutsEnabled ? -1 : 1;
                }
            }
        });
        return bundles;
    }

    /**
     * @return the id
     */
    public String getId()
    {
        return id;
    }

    /**
     * @param id
     *            the id to set
     */
    public void setId(String id)
    {
        this.id = id;
    }

    /**
     * @return the act
     */
    public String getAct()
    {
        return act;
    }

    /**
     * @param act
     *            the act to set
     */
    public void setAct(String act)
    {
        this.act = act;
    }

    /**
     * @return the status
     */
    public String getStatus()
    {
        return status;
    }

    /**
     * @param status
     *            the status to set
     */
    public void setStatus(String status)
    {
        this.status = status;
    }

    /**
     * Returns the console's own bundle kept by Activator, not the bundle named by id.
     */
    public Bundle getBundle()
    {
        return Activator.getBundle();
    }
}
