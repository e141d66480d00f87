package com.dallera.i18n;

import java.util.ResourceBundle;

/**
 * 语言资源
 */
public interface LanguageIface {

	ResourceBundle getResourceBundle();

	/**
	 * @return the text of the key, "" when missing
	 */
	String getI18n(String key);

	String getI18n(String key, Object[] params);
}
