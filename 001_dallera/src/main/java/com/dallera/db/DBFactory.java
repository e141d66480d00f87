/*
 * Maps a database type name to its reserved column names, each list with the suffix "_"; the type
 * is matched ignoring case, and any other or null type gets an empty list.
 */
package com.dallera.db;

public class DBFactory {
	private static final DbColumn MYSQL = new DbColumn(new String[] { "ORDER", "GROUP", "RANGE", "RANK" }, "_");
	private static final DbColumn MSSQLSERVER = new DbColumn(new String[] { "ORDER", "GROUP", "FILE", "PUBLIC" }, "_");
	private static final DbColumn NONE = new DbColumn(new String[0], "_");

	/**
	 * @return the reserved column names of the database type
	 */
	public static DbColumn getDbColumn(String type) {
		if ("MYSQL".equalsIgnoreCase(type)) return MYSQL;
		if ("MSSQLSERVER".equalsIgnoreCase(type)) return MSSQLSERVER;
		return NONE;
	}
}
