/*
 * Parses a trimmed long, returning def for null, non-numeric or out-of-range text.
 */
package com.dallera.util;

public class NumUtil {

	public static long parseLong(String s, long def) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return def;
		}
	}
}
