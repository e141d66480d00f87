package com.dallera.osgi.framework.common;

import com.dallera.app.dashboard.plugin.IDashboardLetPlugin;

import org.osgi.framework.Bundle;

/**
 * OSGi bundle中的dashboard dashlet插件接口
 */
public interface IOsgiDashboardLetPlugin extends IDashboardLetPlugin{
	/**
	 * 物理设置标题
	 * @param title
	 */
	void setTitle(String title);
	/**
	 * 物理设置描述
	 * @param description
	 */
	void setDescription(String description);
	/**
	 * 设置显示的URL地址
	 * @param content
	 */
	void setContent(String content);
	/**
	 * 设置缩略图
	 * @param preview
	 */
	void setPreview(String preview);
	/**
	 * The bundle supplies the LetHome header and the i18n resources that the plugin uses to build
	 * its title, URLs and preview.
	 */
	Bundle getBundle();
	public void setBundle(Bundle bundle);
	
}
