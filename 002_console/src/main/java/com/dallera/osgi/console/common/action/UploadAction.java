/*
 * Receives a plugin file uploaded through Struts, saves it in a folder inside the web application,
 * and installs and starts it through ShellAction. execute calls upload first and installs only
 * when it returns true. upload leaves pluginFileName set to the saved path, which execute turns
 * into a file URI. Each outcome is written to message, including the config and app links a
 * started bundle declares in its manifest headers. The result name is always "success".
 */
package com.dallera.osgi.console.common.action;

import com.dallera.osgi.console.common.Activator;
import com.dallera.osgi.framework.action.JxOsgiActionSupport;
import com.dallera.util.StrUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.struts2.ServletActionContext;
import org.osgi.framework.Bundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UploadAction extends JxOsgiActionSupport
{
    private static final long serialVersionUID = 1L;
    private final static Logger LOG = LoggerFactory.getLogger(UploadAction.class);

    /**
     * file, fileContentType and fileFileName follow the Struts upload naming, in which the latter
     * two carry the client's content type and file name for the file field.
     */
    private File file;

    /**
     * A path relative to the web root, resolved with getRealPath and required to stay inside it.
     */
    private String bundlePath;

    private String fileContentType;

    private String fileFileName;

    /**
     * Starts as "unknown" and is overwritten by each outcome of upload and execute.
     */
    private String message = "unknown";

    /**
     * The absolute path of the saved copy, set only once upload gets as far as building the
     * target.
     */
    private String pluginFileName;

    @Override
    public String execute()
    {
        if (upload())
        {
            ShellAction shell = new ShellAction();
            // Example: a saved /srv/app/bundles/a.jar becomes "file:/srv/app/bundles/a.jar", which
            // installAndStart passes to the install command.
            String loc = new File(this.pluginFileName).toURI().toString();
            Bundle bundle = shell.installAndStart(loc);
            if (bundle == null)
            {
                message = getI18n("uploadAction.install.fail");
            }
            else
            {
                StringBuilder sb = new StringBuilder();
                sb.append(getI18n("uploadAction.install.success"));
                String curl = bundle.getHeaders().get("Jx-ConfigURL");
                if (!StrUtil.isNull(curl))
                {
                    // Each link is the base address followed by the header value; a missing or
                    // empty header adds nothing.
                    sb.append(getI18n("uploadAction.install.config", new Object[]{getBase() + curl}));
                }
                String aurl = bundle.getHeaders().get("Jx-AppURL");
                if (!StrUtil.isNull(aurl))
                {
                    sb.append(getI18n("uploadAction.install.app", new Object[]{getBase() + aurl}));
                }
                message = sb.toString();
            }
        }
        return "success";
    }

    public boolean upload()
    {
        if (file != null)
        {
            if (fileFileName == null)
            {
                message = getI18n("upload.failed.nofile");
                return false;
            }
            // getName keeps only the last part of the client's name, so "dir/A.JAR" becomes
            // "A.JAR", and lower-casing lets that name pass the extension test.
            String name = FilenameUtils.getName(fileFileName);
            String ffn = name.toLowerCase();
            if (!(ffn.endsWith(".jar") || ffn.endsWith(".war")))
            {
                message = getI18n("upload.failed.format.invalid");
                return false;
            }

            InputStream is = null;
            OutputStream os = null;
            try
            {
                is = new FileInputStream(getFile());
                String root = ServletActionContext.getServletContext().getRealPath("/");
                String path = ServletActionContext.getServletContext().getRealPath(bundlePath);
                // A bundlePath that resolves outside the canonical web root, such as "../x", is
                // rejected with an IOException, which the catch turns into a failure message.
                if (root != null && path != null && !isInside(root, path))
                {
                    throw new IOException("invalid bundle path: " + bundlePath);
                }
                // The saved name is the stripped client name, so uploading a file with an existing
                // name overwrites that file.
                pluginFileName = StrUtil.contact(path, File.separator, name);
                os = new FileOutputStream(pluginFileName);
                IOUtils.copy(is, os);
                os.flush();
                message = getI18n("bundles.upload.success");
                return true;
            }
            catch (Exception e)
            {
                message = getI18n("bundles.upload.failed", new Object[]{e.getMessage()});
                LOG.error(e.getMessage(), e);
                return false;
            }
            finally
            {
                // closeQuietly ignores nulls and close errors, so it also runs when opening a
                // stream failed.
                IOUtils.closeQuietly(is);
                IOUtils.closeQuietly(os);
            }

        }
        else
        {
            message = getI18n("bundles.upload.failed", new Object[]{"not found file."});
            return false;
        }
    }

    private static boolean isInside(String base, String path) throws IOException
    {
        // Canonical paths resolve ".." and links before the comparison. Example: base "/srv/app"
        // accepts "/srv/app" and "/srv/app/bundles" but not "/srv/appx", because a separator is
        // appended before the prefix test.
        String b = new File(base).getCanonicalPath();
        String p = new File(path).getCanonicalPath();
        return p.equals(b) || p.startsWith(b.endsWith(File.separator) ? b : b + File.separator);
    }

    /**
     * @return the file
     */
    public File getFile()
    {
        return file;
    }

    /**
     * @param file
     *            the file to set
     */
    public void setFile(File file)
    {
        this.file = file;
    }

    /**
     * @return the message
     */
    public String getMessage()
    {
        return message;
    }

    /**
     * @param message
     *            the message to set
     */
    @Override
    public void setMessage(String message)
    {
        this.message = message;
    }

    /**
     * @return the bundlePath
     */
    public String getBundlePath()
    {
        return bundlePath;
    }

    /**
     * @param bundlePath
     *            the bundlePath to set
     */
    public void setBundlePath(String bundlePath)
    {
        this.bundlePath = bundlePath;
    }

    /**
     * @return the fileContentType
     */
    public String getFileContentType()
    {
        return fileContentType;
    }

    /**
     * @param fileContentType
     *            the fileContentType to set
     */
    public void setFileContentType(String fileContentType)
    {
        this.fileContentType = fileContentType;
    }

    /**
     * @return the fileFileName
     */
    public String getFileFileName()
    {
        return fileFileName;
    }

    /**
     * @param fileFileName
     *            the fileFileName to set
     */
    public void setFileFileName(String fileFileName)
    {
        this.fileFileName = fileFileName;
    }

    public Bundle getBundle()
    {
        return Activator.getBundle();
    }
}
