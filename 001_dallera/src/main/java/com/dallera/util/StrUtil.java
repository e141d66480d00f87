package com.dallera.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StrUtil {

	/**
	 * True for null, blank, or the text "null" (as String.valueOf gives for a null value).
	 */
	public static boolean isNull(String s) {
		return s == null || s.trim().isEmpty() || "null".equals(s.trim());
	}

	/**
	 * 连接字符串, null parts are skipped.
	 */
	public static String contact(String... strs) {
		StringBuilder sb = new StringBuilder();
		for (String s : strs) {
			if (s != null) sb.append(s);
		}
		return sb.toString();
	}

	public static int indexOfignoreCase(String s, String sub) {
		if (s == null || sub == null) return -1;
		return s.toLowerCase().indexOf(sub.toLowerCase());
	}

	/**
	 * Start of the first match of the regex, -1 when none.
	 */
	public static int indexOf(String s, String regex) {
		return indexOf(s, regex, 0);
	}

	/**
	 * Start of the first match of the regex at or after from, -1 when none.
	 */
	public static int indexOf(String s, String regex, int from) {
		if (s == null || regex == null || from > s.length()) return -1;
		Matcher m = Pattern.compile(regex).matcher(s);
		return m.find(Math.max(from, 0)) ? m.start() : -1;
	}

	public static void deleteLastChar(StringBuilder sb) {
		if (sb != null && sb.length() > 0) sb.deleteCharAt(sb.length() - 1);
	}

	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
