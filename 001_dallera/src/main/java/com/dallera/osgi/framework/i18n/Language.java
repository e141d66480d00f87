/*
 * Supplies translated strings as an iPOJO component implementing LanguageIface. Bundles come from
 * a per-instance ResourceBundleCache keyed by Locale; the no-argument getResourceBundle uses the
 * stored locale, taking the session user's locale on its first call and keeping it. Each public
 * method and both fields have a flag. When the InstanceManager has registered that member, calls
 * pass through its onEntry, onExit and onError hooks, and field reads and writes go through onGet
 * and onSet; otherwise they go straight to the private __M_ bodies and the plain fields.
 */
package com.dallera.osgi.framework.i18n;

import com.dallera.i18n.LanguageIface;
import com.dallera.jbo.auth.JxSession;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.felix.ipojo.ComponentInstance;
import org.apache.felix.ipojo.InstanceManager;
import org.apache.felix.ipojo.Pojo;
import org.apache.felix.ipojo.annotations.Component;
import org.apache.felix.ipojo.annotations.Provides;
import org.osgi.framework.Bundle;

/**
 * 语言资源管理器
 */
@Component
@Provides
public class Language implements LanguageIface, Pojo {
    // iPOJO declarations: instance manager and managed field/method flags
    InstanceManager __IM;
    /**
     * True when the manager registered "cache", making __getcache and __setcache delegate to it.
     */
    private boolean __Fcache;

    /**
     * 按Locale缓存当前捆绑包的资源包
     */
    private ResourceBundleCache cache;

    /**
     * Same routing flag for the locale field.
     */
    private boolean __Flocale;
    /**
     * Set by the first no-argument getResourceBundle call and reused afterwards; nothing in this
     * class clears it.
     */
    private Locale locale;
    /**
     * Method flags set in _setInstanceManager, each matching an ID made from the method name plus
     * its parameter types.
     */
    boolean __MgetResourceBundle$java_util_Locale;
    boolean __MgetResourceBundle;
    boolean __MgetI18n$java_lang_String;
    boolean __MgetI18n$java_lang_String$java_lang_Object__;

    /**
     * Reads the field directly unless the manager owns it, in which case the manager's value wins.
     */
    ResourceBundleCache __getcache() {
        if (!__Fcache) {
            return cache;
        }
        return (ResourceBundleCache) __IM.onGet(this, "cache");
    }

    void __setcache(ResourceBundleCache cache) {
        if (!__Fcache) {
            this.cache = cache;
        } else {
            __IM.onSet(this, "cache", cache);
        }
    }

    Locale __getlocale() {
        if (!__Flocale) {
            return locale;
        }
        return (Locale) __IM.onGet(this, "locale");
    }

    void __setlocale(Locale locale) {
        if (!__Flocale) {
            this.locale = locale;
        } else {
            __IM.onSet(this, "locale", locale);
        }
    }

    /**
     * @param bundle
     *            装入自身语言资源的捆绑包
     */
    public Language(Bundle bundle) {
        // Passing a null manager leaves every flag false, so this instance behaves as a plain
        // object.
        this(null, bundle);
    }

    private Language(InstanceManager inst, Bundle bundle) {
        _setInstanceManager(inst);
        // Rejects a null bundle before a cache is built around it.
        if (null == bundle) {
            throw new NullPointerException();
        }
        __setcache(new ResourceBundleCache(bundle));
    }

    public ResourceBundle getResourceBundle(Locale locale) {
        if (!__MgetResourceBundle$java_util_Locale) {
            return __M_getResourceBundle(locale);
        }
        // On the intercepted path the manager sees the arguments on entry and the result on exit,
        // or the error before it is rethrown.
        try {
            __IM.onEntry(this, "getResourceBundle$java_util_Locale",
                    new Object[] { locale });
            ResourceBundle result = __M_getResourceBundle(locale);
            __IM.onExit(this, "getResourceBundle$java_util_Locale", result);
            return result;
        } catch (Throwable e) {
            __IM.onError(this, "getResourceBundle$java_util_Locale", e);
            // Rethrowing a caught Throwable compiles without a throws clause because the try body
            // throws only unchecked exceptions.
            throw e;
        }
    }

    private ResourceBundle __M_getResourceBundle(Locale locale) {

        return __getcache().getResourceBundle(locale);
    }

    @Override
    public ResourceBundle getResourceBundle() {
        if (!__MgetResourceBundle) {
            return __M_getResourceBundle();
        }
        try {
            __IM.onEntry(this, "getResourceBundle", new Object[] {});
            ResourceBundle result = __M_getResourceBundle();
            __IM.onExit(this, "getResourceBundle", result);
            return result;
        } catch (Throwable e) {
            __IM.onError(this, "getResourceBundle", e);
            throw e;
        }
    }

    private ResourceBundle __M_getResourceBundle() {

        if (__getlocale() != null) {
            return getResourceBundle(__getlocale());
        }
        // First call without a stored locale: the session user's locale is stored and used from
        // then on.
        __setlocale(JxSession.getUserLocale());
        return getResourceBundle(__getlocale());

    }

    @Override
    public String getI18n(String key) {
        if (!__MgetI18n$java_lang_String) {
            return __M_getI18n(key);
        }
        try {
            __IM.onEntry(this, "getI18n$java_lang_String",
                    new Object[] { key });
            String result = __M_getI18n(key);
            __IM.onExit(this, "getI18n$java_lang_String", result);
            return result;
        } catch (Throwable e) {
            __IM.onError(this, "getI18n$java_lang_String", e);
            throw e;
        }
    }

    private String __M_getI18n(String key) {

        // If the bundle is a ConsolePropertyResourceBundle, a missing key returns "" instead of
        // throwing.
        return getResourceBundle().getString(key);
    }

    @Override
    public String getI18n(String key, Object[] arguments) {
        if (!__MgetI18n$java_lang_String$java_lang_Object__) {
            return __M_getI18n(key, arguments);
        }
        try {
            __IM.onEntry(this, "getI18n$java_lang_String$java_lang_Object__",
                    new Object[] { key, arguments });
            String result = __M_getI18n(key, arguments);
            __IM.onExit(this, "getI18n$java_lang_String$java_lang_Object__",
                    result);
            return result;
        } catch (Throwable e) {
            __IM.onError(this, "getI18n$java_lang_String$java_lang_Object__",
                    e);
            throw e;
        }
    }

    private String __M_getI18n(String key, Object[] arguments) {

        // Goes through the public getI18n so interception applies; for example, "{0} items" with
        // arguments {5} formats to "5 items".
        String value = getI18n(key);
        return MessageFormat.format(value, arguments);
    }

    private void _setInstanceManager(InstanceManager instanceManager) {
        // A null manager returns early, leaving __IM null and every flag false.
        if (instanceManager == null) {
            return;
        }

        __IM = instanceManager;
        // Only fields the manager lists switch to managed access.
        Set requiredHandlers = __IM.getRegistredFields();
        if (requiredHandlers != null) {
            if (requiredHandlers.contains("cache")) {
                this.__Fcache = true;
            }
            if (requiredHandlers.contains("locale")) {
                this.__Flocale = true;
            }
        }
        Set requiredMethods = __IM.getRegistredMethods();
        if (requiredMethods != null) {
            if (requiredMethods.contains("getResourceBundle$java_util_Locale")) {
                this.__MgetResourceBundle$java_util_Locale = true;
            }
            if (requiredMethods.contains("getResourceBundle")) {
                this.__MgetResourceBundle = true;
            }
            if (requiredMethods.contains("getI18n$java_lang_String")) {
                this.__MgetI18n$java_lang_String = true;
            }
            if (requiredMethods.contains("getI18n$java_lang_String$java_lang_Object__")) {
                this.__MgetI18n$java_lang_String$java_lang_Object__ = true;
            }
        }
    }

    // Methods from the Pojo interface

    public ComponentInstance getComponentInstance() {
        // Null for instances built with the Bundle constructor.
        return __IM;
    }

    /**
     * Leaves cache unassigned; cache reads then give a value only when the manager owns that
     * field.
     */
    public Language(InstanceManager instanceManager) {
        _setInstanceManager(instanceManager);
    }
}
