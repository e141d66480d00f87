package com.dallera.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClassUtil {
	private static final Logger LOG = LoggerFactory.getLogger(ClassUtil.class);

	/**
	 * A new instance of the named class from its no-arg constructor, null when that fails.
	 */
	public static Object getInstance(String className) {
		try {
			return Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			LOG.error("can not instance " + className, e);
			return null;
		}
	}
}
