package com.dallera.util;

import java.util.ArrayList;
import java.util.List;

/**
 * INSERT 语句解析
 */
public class SqlParserUtil {

	/**
	 * @return the column list of an INSERT: INSERT INTO T (A, B) ... gives {"A", " B"}
	 */
	public static String[] getColumnsOfInsert(String sql) {
		int start = sql.indexOf('(');
		return start < 0 ? new String[0] : split(sql, start);
	}

	/**
	 * @return the value list of an INSERT: the VALUES list, or the list of its SELECT
	 */
	public static String[] getValues(String sql) {
		int end = closing(sql, sql.indexOf('('));
		if (end < 0) return new String[0];
		int values = StrUtil.indexOf(sql, "(?i)\\bvalues\\s*\\(", end);
		if (values >= 0) return split(sql, sql.indexOf('(', values));
		int select = StrUtil.indexOf(sql, "(?i)\\bselect\\s", end);
		if (select < 0) return new String[0];
		int from = StrUtil.indexOf(sql, "(?i)\\sfrom\\s", select);
		String list = sql.substring(select + 7, from < 0 ? sql.length() : from);
		return split("(" + list + ")", 0);
	}

	/**
	 * Splits the parenthesised list opening at start at its top-level commas.
	 */
	private static String[] split(String sql, int start) {
		List<String> parts = new ArrayList<String>();
		int depth = 0;
		boolean quoted = false;
		int from = start + 1;
		for (int i = start + 1; i < sql.length(); i++) {
			char c = sql.charAt(i);
			if (c == '\'') quoted = !quoted;
			if (quoted) continue;
			if (c == '(') depth++;
			else if (c == ')' && depth-- == 0 || c == ',' && depth == 0) {
				parts.add(sql.substring(from, i));
				from = i + 1;
				if (c == ')') break;
			}
		}
		return parts.toArray(new String[0]);
	}

	/**
	 * @return the index of the parenthesis closing the one at start, -1 when none
	 */
	private static int closing(String sql, int start) {
		if (start < 0) return -1;
		int depth = 0;
		boolean quoted = false;
		for (int i = start; i < sql.length(); i++) {
			char c = sql.charAt(i);
			if (c == '\'') quoted = !quoted;
			else if (!quoted && c == '(') depth++;
			else if (!quoted && c == ')' && --depth == 0) return i;
		}
		return -1;
	}
}
