package com.dallera.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 缓存: the base cache and the permission cache (menus and the like) of this node.
 */
public class CacheUtil {
	private static final Map<String, Object> BASE = new ConcurrentHashMap<String, Object>();
	private static final Map<String, Object> PERMISSION = new ConcurrentHashMap<String, Object>();

	/**
	 * Removes the base cache entries whose key starts with prefix; null removes them all.
	 */
	public static void removeBaseOfStartWith(String prefix) {
		BASE.keySet().removeIf(key -> prefix == null || key.startsWith(prefix));
	}

	/**
	 * A null value removes the key.
	 */
	public static void putPermissionCache(String key, Object value) {
		if (value == null) PERMISSION.remove(key);
		else PERMISSION.put(key, value);
	}
}
