package com.dallera.db;

/**
 * Column names a database reserves, and the suffix that renames them.
 */
public class DbColumn {
	private final String[] keys;
	private final String suffix;

	public DbColumn(String[] keys, String suffix) {
		this.keys = keys;
		this.suffix = suffix;
	}

	/**
	 * @return the reserved column names, upper-case
	 */
	public String[] getKeys() {
		return keys;
	}

	public String getSuffix() {
		return suffix;
	}
}
