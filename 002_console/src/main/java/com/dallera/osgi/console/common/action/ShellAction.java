/*
 * Runs Apache Felix shell commands for the console and installs plugin files through them. The
 * one-argument executeCommand checks the OSGICONSOLE/SHELL permission, refuses to stop system
 * plugins and captures the shell's output and error streams, returning one of them as text. The
 * three-argument form makes the actual call on the ShellService found through the Struts bundle
 * accessor. installAndStartOnly sends an install command, then finds and starts the resulting
 * bundle, and installAndStart adds a ConsoleUtil.cofingdb call. Other actions create instances
 * directly to reuse these methods.
 */
package com.dallera.osgi.console.common.action;

import com.dallera.jbo.auth.PermissionFactory;
import com.dallera.jbo.auth.PermissionIFace;
import com.dallera.osgi.console.common.Activator;
import com.dallera.osgi.console.util.ConsoleUtil;
import com.dallera.osgi.framework.action.JxOsgiActionSupport;
import com.dallera.osgi.framework.util.BundleUtil;
import com.dallera.util.NumUtil;
import com.dallera.util.StrUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.apache.felix.shell.ShellService;
import org.apache.struts2.osgi.DefaultBundleAccessor;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 使用OSGi中的shell，执行命名。
 *
 */
public class ShellAction extends JxOsgiActionSupport {
    private static final long serialVersionUID = 5762502222863441090L;

    private final static Logger LOG = LoggerFactory.getLogger(ShellAction.class);

    private String command;

    /**
     * Filled by execute from the command request parameter and read back by the page.
     */
    private String output;

    public String execute() {
        output = executeCommand(command);
        return SUCCESS;
    }

    /**
     * 安装并启动插件，返回插件对象
     * @param fileName 插件文件的相对路径或绝对路径
     * @return Bundle对象
     */
    public Bundle installAndStart(String fileName) {
        Bundle bundle = installAndStartOnly(fileName);
        ConsoleUtil.cofingdb(bundle, false);
        return bundle;
    }

    /**
     * 安装并启动插件，返回插件对象
     * @param fileName 插件文件的相对路径或绝对路径
     * @return Bundle对象
     */
    public Bundle installAndStartOnly(String fileName) {
        if (StrUtil.isNull(fileName)) {
            return null;
        }
        // Checked here as well as inside executeCommand, so a refusal yields null instead of the
        // forbid message text.
        if (!isPermission("OSGICONSOLE", "SHELL")) {
            return null;
        }
        String result = this.executeCommand("install " + fileName);
        // The manifest is read from the file path: the six characters of a "file:/" prefix are
        // dropped first.
        String name = fileName;
        if (fileName.startsWith("file:")) {
            name = fileName.substring(6);
        }
        String sn = BundleUtil.getManifestProperty(name, "Bundle-SymbolicName");
        Bundle bd = null;
        if (!StrUtil.isNull(sn)) {
            Bundle[] bds = getBundle().getBundleContext().getBundles();

            // Scans from the end of the array and takes the first symbolic-name match, so among
            // several bundles with that name the one at the highest index wins.
            for (int i = bds.length - 1; i >= 0; i--) {
                if (sn.equals(bds[i].getSymbolicName())) {
                    bd = bds[i];
                    break;
                }
            }
        }
        if (bd != null) {
            try {
                bd.start();
            } catch (BundleException e) {
                LOG.error(e.getMessage(), e);
            }
            return bd;
        }

        // Fallback when no symbolic name matched. "Bundle ID:" is ten characters, so a reply such
        // as "Bundle ID: 42" leaves " 42", which is trimmed and parsed to 42.
        if (result != null && result.startsWith("Bundle ID:")) {
            String sid = result.substring(10);
            try {
                long id = Long.parseLong(sid.trim());
                bd = getBundle().getBundleContext().getBundle(id);
                if (bd != null) {
                    bd.start();
                }

                return bd;
            } catch (Exception e) {
                LOG.error(e.getMessage(), e);
                return null;
            }
        } else {
            LOG.debug("result : " + result + "\r\nfile: " + fileName);
            // For any other reply, the bundle whose location equals fileName is stopped and
            // started again; null if none matches.
            Bundle[] bds = getBundle().getBundleContext().getBundles();

            for (int i = bds.length - 1; i >= 0; i--) {
                if (fileName.equals(bds[i].getLocation())) {
                    try {
                        bds[i].stop();
                        bds[i].start();
                    } catch (BundleException e) {
                        LOG.error(e.getMessage(), e);
                    }
                    return bds[i];
                }
            }

            return null;
        }
    }

    /**
     * 执行命令
     * @param commandLine 命令
     * @return 返回执行结果
     */

    public String executeCommand(String commandLine)
    {
        // Empty input gives an empty string without any permission check.
        if (StrUtil.isNull(commandLine))
        {
            return "";
        }
        PermissionIFace perm = PermissionFactory.getPermissionInstance();
        if (!perm.hasFunctions("OSGICONSOLE", "SHELL"))
        {
            return getI18n("shellaction.executecommond.forbid");
        }
        // Example: "stop 3 x 7" checks ids 3 and 7, while "x" parses to -1 and is skipped. The
        // first system plugin found rejects the whole command.
        if (commandLine.startsWith("stop "))
        {
            for (String ids : commandLine.substring(4).trim().split("\\s+"))
            {
                long id = NumUtil.parseLong(ids, -1);
                if (id >=0 )
                {
                    Bundle bdl = getBundle().getBundleContext().getBundle(id);
                    if (BundleUtil.isSystemPlugin(bdl))
                    {
                        return getI18n("shellaction.executecommond.systemplugin.no.stop");
                    }
                }
            }
        }
        // Output goes to in-memory buffers so it can be returned as text instead of being printed.
        ByteArrayOutputStream outByteStream  = new ByteArrayOutputStream();
        ByteArrayOutputStream errByteStream  = new ByteArrayOutputStream();
        PrintStream outStream = new PrintStream(outByteStream);
        PrintStream errStream = new PrintStream(errByteStream);
        String outString = null, errString = null;
        try
        {
            executeCommand(commandLine, outStream, errStream);
            outString = outByteStream.toString().trim();
            errString = errByteStream.toString().trim();
        }
        catch (Exception e)
        {
            errString = e.getMessage();
            LOG.error(e.getMessage(), e);
        }
        finally
        {
            outStream.close();
            errStream.close();
        }
        // Non-empty error text wins; otherwise the trimmed output is returned. If the call threw,
        // the exception message is returned, or null when it has none.
        return errString != null && errString.length() > 0 ? errString
                : outString;
    }
    /**
     * @return the command
     */
    public String getCommand()
    {
        return command;
    }

    /**
     * @param command the command to set
     */
    public void setCommand(String command)
    {
        this.command = command;
    }

    /**
     * @return the output
     */
    public String getOutput()
    {
        return output;
    }

    /** * Executes the specified command. */
    public void executeCommand(String commandLine, PrintStream out, PrintStream err) throws Exception {
        // Null arguments are logged and ignored, and nothing is written.
        if (commandLine == null || out == null || err == null) {
            LOG.warn("command line 、 out or err is null. ");
            return;
        }
        ShellService shellService = getShellService();
        if (shellService != null) {
            shellService.executeCommand(commandLine, out, err);
        } else {
            // A missing service shows up as error text, which the one-argument form then returns.
            err.println("Apache Felix Shell service is not installed");
        }
    }

    private ShellService getShellService() {
        DefaultBundleAccessor bundleAccessor = DefaultBundleAccessor.getInstance();
        // When the service is absent or is not a ShellService, the method logs what it found and
        // returns null.
        ServiceReference ref = bundleAccessor.getServiceReference(ShellService.class.getName());
        Object obj = bundleAccessor.getService(ref);
        if (obj instanceof ShellService) {
            return (ShellService) obj;
        }
        if (obj == null) {
            LOG.warn("get shell failed. Null");
        } else {
            LOG.warn("get shell failed. " + obj.getClass().getName());
        }
        return null;
    }

    /**
     * The console's own bundle from Activator; its context is used to list bundles and fetch them
     * by id.
     */
    public Bundle getBundle()
    {
        return Activator.getBundle();
    }
}
