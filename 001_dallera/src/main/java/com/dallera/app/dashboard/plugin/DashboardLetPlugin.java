package com.dallera.app.dashboard.plugin;

/**
 * dashboard dashlet插件基类
 */
public abstract class DashboardLetPlugin implements IDashboardLetPlugin {
}
