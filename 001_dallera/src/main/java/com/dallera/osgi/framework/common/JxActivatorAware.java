package com.dallera.osgi.framework.common;

import org.osgi.framework.BundleContext;

/**
 * 初始化资源接口，主要包括JBO、JboSet,Boc
 */
public interface JxActivatorAware{
	/**
	 * 初始化加载
	 * @param bundleContext
	 * @return
	 */
	boolean initResource(BundleContext bundleContext);

}
