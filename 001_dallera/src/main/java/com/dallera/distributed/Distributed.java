/*
 * Holds the bundles registered on this node, each with its flag, in a concurrent map; init empties
 * it.
 */
package com.dallera.distributed;

import com.dallera.jbo.util.JxException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.osgi.framework.Bundle;

/**
 * 单节点部署: keeps the bundles registered on this node.
 */
public class Distributed {
	private final Map<Bundle, Boolean> bundles = new ConcurrentHashMap<Bundle, Boolean>();

	public void init() throws JxException {
		bundles.clear();
	}

	public void register(Bundle bundle, boolean flag) {
		bundles.put(bundle, flag);
	}

	/**
	 * The flag is not used; the bundle alone decides what is removed.
	 */
	public void unRegister(Bundle bundle, boolean flag) {
		bundles.remove(bundle);
	}
}
