/*
 * Base class for Struts actions inside OSGi bundles. Subclasses supply their bundle through
 * getBundle, and this class uses it to load a message bundle, format localized text and run the
 * bundle's SQL script on request. getLang tries three sources in turn: the bundle's language, a
 * classpath bundle named "bundle" for the default locale, and a Chinese properties file under the
 * web application's WEB-INF/classes/res. It keeps the first one that loads in lang. sqlInstall
 * checks a permission before running the script, and both outcomes leave their text in message for
 * the result page.
 */
package com.dallera.osgi.framework.action;

import com.dallera.common.JxActionSupport;
import com.dallera.common.MiscTool;
import com.dallera.i18n.LanguageFactory;
import com.dallera.i18n.LanguageIface;
import com.dallera.jbo.auth.JxSession;
import com.dallera.jbo.util.JxException;
import com.dallera.sql.SqlScriptRunner;
import com.dallera.util.CacheUtil;
import com.dallera.util.StrUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.apache.poi.util.IOUtils;
import org.apache.struts2.ServletActionContext;
import org.osgi.framework.Bundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * OSGi环境下的Action基类，包括处理I18n，手动SQL安装
 * 
 */
public abstract class JxOsgiActionSupport extends JxActionSupport{

	private static final long serialVersionUID = 2179568641387501883L;
	private static Logger LOG = LoggerFactory.getLogger(JxOsgiActionSupport.class);
    /**
     * Static, so the context path read from the first request is shared by every instance and
     * every later request.
     */
    private static String base;
    /**
     * Cached per action instance. It stays null when every source fails, so each later call tries
     * all of them again.
     */
    private ResourceBundle lang;// get message
    private String message;
    private String server;
    private String fileName; //用于文件上传

    @Override
	public String execute() {
        return "success";
    }

	/**
	 * getLang passes this bundle to LanguageFactory, and sqlInstall passes it to SqlScriptRunner.
	 */
	public abstract Bundle getBundle();

    /**
     * 获得用户使用的语言编码
     * 
     * @return
     */
    public String getLanguageCode() {
        // Requires a non-null language from JxSession. A tag such as "zh-CN" becomes "zh_CN", the
        // form Java resource bundle names use.
        String lang = JxSession.getUserLang();
        return lang.replaceAll("-", "_");
    }

    public ResourceBundle getLang() {
        if (lang == null) {
            LanguageIface language = LanguageFactory.getLanguage(getBundle());
            // When no language is found, the error is logged and the fallbacks below still run.
            if (language == null)
                LOG.error("get Language error.");
            else
                lang = language.getResourceBundle();
            //no get lang from bundles,use default lang for struts.
            if (lang == null) {
            	Locale loc = Locale.getDefault();
            	try {
            		// ResourceBundle.getBundle throws MissingResourceException when no "bundle"
            		// exists for the locale or its parents. That becomes null here so the file
            		// fallback runs.
            		lang = ResourceBundle.getBundle("bundle",loc);
            	} catch (MissingResourceException e) {
            		lang = null;
            	}
            	if(lang == null) {
            		//get default lang
            		String defpath = ServletActionContext.getServletContext().getRealPath("/");
            		// The fallback file is resolved against the web application's real path on
            		// disk, not against the classpath.
            		String sep = File.separator;
            		String filename = StrUtil.contact(new String[]{defpath,sep,"WEB-INF",sep,"classes",sep,"res",sep,"lang_zh_CN.properties"});
            		InputStream is = null;
            		try {
            			is = new FileInputStream(filename);
            			lang = new PropertyResourceBundle(is);
					} catch (IOException e) {
						// Any IOException, including a missing file, is logged with the path, and
						// lang stays null.
						LOG.error(e.getMessage()+"\r\n"+filename, e);
					}finally{
						IOUtils.closeQuietly(is);
					}
            	}
            	if(lang==null) LOG.error("Lang is null...........despair.......");
                return lang;
            }

            return lang;
        }

        return lang;
    }

    public String getI18n(String key) {
        // Both overloads load lang on demand.
        if (lang == null) getLang();

        // For an unknown key, ResourceBundle.getString throws MissingResourceException. The empty
        // string is returned only when no bundle could be loaded at all.
        if (lang != null) return lang.getString(key);

        return "";
    }

    public String getI18n(String key, Object params[]) {
        if (lang == null) getLang();
        if (lang != null) {
            String value = lang.getString(key);

            // For example, value "Installed {0} of {1}" with params {3, 5} gives "Installed 3 of
            // 5".
            return MessageFormat.format(value, params);
        }

        return "";
    }

    public String getServer() {
        // Looked up once per action instance and reused after that.
        if (server == null) server = MiscTool.getIp();

        return server;
    }
 
    public String getBase() {
        if (base == null) base = ServletActionContext.getRequest().getContextPath();

        return base;
    }

    /**
     * 功能：对数据库执行SQL安装 OSGI内可以通过java代码的方式安装SQL，但有些时候可能需要手动安装SQL<br>
     * 按照OSGI中配置：JBO-SQL-Resource对应的.sql文件<br>
     * 参数：按照页面中上传进来的文件名fileName 在 --上传目录（输入为绝对URL）-- **/
    public String sqlInstall() throws JxException {
    	// The caller needs CONFIG permission on OSGICONSOLE. Without it, the script is not run and
    	// message holds the localized denial, or a fixed English text when getI18n gives none.
    	if(!super.isPermission("OSGICONSOLE","CONFIG")) {
    		message = this.getI18n("osgiaction.sqlInstall.forbid");
    		if(StrUtil.isNull(message)) message = "No Access Permission.";
    		LOG.info(message);
    		// Returns "success" even when refused, so the same result page shows message.
    		return "success";
    	}
        SqlScriptRunner sql = new SqlScriptRunner();
        // The result text of running the file named by fileName from this bundle becomes message.
        message = sql.runScript(getBundle(),getFileName());
        JxSession.putMessageAndProgress(null , 100);// osgi 安装结束(无论安装成功失败)、清空消息栈
        //非缓存、清下缓存
        CacheUtil.removeBaseOfStartWith(null);
        return "success";
    }
    
    /**
     * Override if it need OSGI
     * @return
     */
    public String getOsgi() {
    	// Empty by default; subclasses that need a value override this.
    	return "";
    }

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
    
}
