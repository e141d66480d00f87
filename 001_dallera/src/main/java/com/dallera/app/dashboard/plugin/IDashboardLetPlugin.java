/*
 * Text lookup by key, with or without parameters, for dashboard dashlet plugins.
 */
package com.dallera.app.dashboard.plugin;

/**
 * dashboard dashlet插件接口
 */
public interface IDashboardLetPlugin {

	String getI18n(String key);

	String getI18n(String key, Object[] params);
}
