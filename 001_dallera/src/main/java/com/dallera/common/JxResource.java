package com.dallera.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 平台资源
 */
public class JxResource {
	/** The started bundles, "symbolicName.version" to what their activator records. */
	private static final Map<String, Map<String, Object>> MY_BUNDLES = new ConcurrentHashMap<String, Map<String, Object>>();

	public static Map<String, Map<String, Object>> getMyBundles() {
		return MY_BUNDLES;
	}
}
