/*
 * Searches every registered language package for a key, for use by ConsolePropertyResourceBundle.
 * handleGetObjectOfApp first prefixes the key with the lowercased current application name, unless
 * it starts with an ignoreApp prefix, and then delegates to handleGetObject. That method walks
 * LanguageFactory's packages and asks each package's ConsolePropertyResourceBundle with isfirst
 * false; the first non-empty value wins. Each package's bundle is cached in a static
 * ConcurrentHashMap shared by all threads, keyed by package name and the user's language code.
 */
package com.dallera.osgi.framework.i18n;

import com.dallera.i18n.LanguageFactory;
import com.dallera.i18n.LanguageIface;
import com.dallera.jbo.auth.JxSession;
import com.dallera.jbo.base.JxUserInfo;
import com.dallera.jbo.util.JxException;
import com.dallera.util.StrUtil;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

import org.osgi.framework.Bundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 从已注册的语言包中查找资源
 */
public class Languages {
    private static final Logger LOG = LoggerFactory
            .getLogger(Languages.class);
    // 按 语言包名.语言代码 缓存资源包
    private static Map<String, ResourceBundle> languages = new ConcurrentHashMap<String, ResourceBundle>();

    /**
     * 不添加应用名前缀的key前缀
     */
    public static final String ignoreApp[] = { "MAXAPPS.APP." };

    /**
     * 在key前加上当前应用名后获取资源
     */
    public static Object handleGetObjectOfApp(final String key) {
        String mykey = key;
        boolean isAddApp = true;
        // A null key skips the prefix check, so isAddApp stays true.
        if (key != null) {
            for (int i = 0; i < ignoreApp.length; i++) {
                if (key.startsWith(ignoreApp[i])) {
                    isAddApp = false;
                    break;
                }
            }
        }

        if (isAddApp) {
            String appname = null;
            try {
                appname = JxSession.getAppName();
                // For app "WORKORDER" and key "title" the lookup key becomes "workorder.title"; a
                // null or empty app name keeps the key as is.
                if (!StrUtil.isNull(appname)) {
                    mykey = appname.toLowerCase() + "." + key;
                }
            } catch (JxException e) {
                // When the session cannot give an app name, the lookup continues with the
                // unprefixed key.
                LOG.debug(e.getMessage()+"\r\n"+key);
            }
        }
        return handleGetObject(mykey);
    }

    /**
     * 通过加载已注册的捆绑包实例来获取资源
     */
    public static Object handleGetObject(final String key) {
        Object val = null;
        Map<String, Bundle> languagePackages = LanguageFactory
                .getLanguagePackages();
        // The order of the packages follows the map returned by LanguageFactory, and the first
        // package with a non-empty value decides the result.
        for (Iterator<Entry<String, Bundle>> it =  languagePackages.entrySet().iterator(); it.hasNext();) {
            Entry<String, Bundle> entry = it.next();
            ResourceBundle rb=getCommonResourceBundle(entry.getKey(), entry.getValue());
            // Other bundle types are skipped; isfirst false keeps the package bundle from calling
            // back into this class.
            if (rb instanceof ConsolePropertyResourceBundle) {
                val = ((ConsolePropertyResourceBundle) rb).handleGetObject(key,
                        false);
                if (val != null && !"".equals(val)) {
                    return val;
                }
            }
        }
        // No package had a non-empty value; the calling ConsolePropertyResourceBundle turns this
        // into "".
        return null;

    }

    /**
     * 以缓存的方式加载当前用户语言对应的资源包
     */
    private static ResourceBundle getCommonResourceBundle(final String key,
            final Bundle bundle) {
        if (key == null) {
            return null;
        }
        JxUserInfo ui = JxSession.getJxUserInfo();

        // Uses the session user's language code, or the JVM default locale's language when no user
        // is set.
        String langcode = null;
        if (ui != null) {
            langcode = ui.getLangcode();
        } else {
            Locale locale = Locale.getDefault();
            langcode = locale.getLanguage();
        }
        String mykey = StrUtil.contact(new String[] { key, ".", langcode });
        ResourceBundle rb = languages.get(mykey);
        // On a cache miss the package's LanguageIface supplies a bundle, which is cached only when
        // it is non-null; with no LanguageIface the package is skipped by returning null.
        if (rb == null) {
            LanguageIface lang = LanguageFactory
                    .getLanguage(bundle);
            if (lang != null) {
                rb = lang.getResourceBundle();
                if (rb != null) {
                    languages.put(mykey, rb);
                    return rb;
                }
            } else {
                return null;
            }
        }
        return rb;

    }
}
