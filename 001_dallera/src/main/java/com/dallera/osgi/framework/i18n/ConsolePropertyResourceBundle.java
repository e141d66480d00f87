/*
 * Wraps one properties file as a ResourceBundle chained to a parent, answering lookups through
 * handleGetObject(key, isfirst). With isfirst true, the order is an application-prefixed key from
 * Languages, then its own properties, then the parent, then every registered language package.
 * Languages calls back with isfirst false, so a lookup started from a language package never
 * re-enters Languages. Keys missing everywhere resolve to "" rather than null.
 */
package com.dallera.osgi.framework.i18n;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 特殊语言资源加载器
 * 
 * 从properties文件加载资源，查找时先查应用级资源，再查自身、父资源包及已注册的语言包
 */
public class ConsolePropertyResourceBundle extends ResourceBundle {
    private static final Logger LOG = LoggerFactory
            .getLogger(ConsolePropertyResourceBundle.class);
    private final Properties props;

    /**
     * Reads the source once into props. A null source or an IOException leaves props empty, so the
     * bundle then answers only through its parent and Languages; the stream is closed either way.
     */
    ConsolePropertyResourceBundle(ResourceBundle parent, URL source) {
        setParent(parent);
        props = new Properties();
        if (source != null) {
            InputStream ins = null;
            try {
                ins = source.openStream();
                props.load(ins);
            } catch (IOException ignore) {
                LOG.error(ignore.getMessage(), ignore);
            } finally {
                IOUtils.closeQuietly(ins);
            }
        }
    }

    @Override
    public Enumeration getKeys() {
        // The parent's keys are included through CombinedEnumeration only when a parent is set.
        if (parent != null) {
            return new CombinedEnumeration(props.keys(), parent.getKeys());
        } else {
            return props.keys();
        }
    }

    @Override
    protected Object handleGetObject(String key) {
        // ResourceBundle.getObject and getString arrive here with isfirst true; because a non-null
        // key never yields null, they get "" instead of a MissingResourceException.
        return handleGetObject(key, true);
    }

    /**
     * 获取资源，可选先加载应用特有的资源
     * 
     * @param isfirst
     *            是否先加载应用资源，并在找不到时查找已注册的语言包
     */
    public Object handleGetObject(String key, boolean isfirst) {
        if (key == null) {
            return null;
        }
        Object value = null;
        // key的显示与业务应用有关，因此先查找应用级的资源
        if (isfirst) {
            value = Languages.handleGetObjectOfApp(key);
            // An empty application value counts as missing, so lookup falls through to this
            // bundle's own properties.
            if (value != null && !"".equals(value)) {
                return value;
            }
        }
        value = props.get(key);
        if (value == null) {
            if (parent != null && parent.getLocale() != null) {
                value = parent.getObject(key);
            }
            // Only a top-level lookup asks the language packages; for a key absent from props and
            // parent, Languages.handleGetObject queries each package bundle with isfirst false.
            if (isfirst && (value == null || "".equals(value))) {
                value = Languages.handleGetObject(key);

            }
            if (value == null) {
                value = "";
            }
        }
        return value;
    }

}
