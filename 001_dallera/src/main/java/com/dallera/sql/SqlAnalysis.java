/*
 * Classifies SQL statements by their leading keywords with regular expressions, through one shared
 * instance.
 */
package com.dallera.sql;

import java.util.regex.Pattern;

/**
 * Oracle 形式SQL语句分析
 */
public class SqlAnalysis {
	private static final SqlAnalysis INSTANCE = new SqlAnalysis();
	/**
	 * (?is) makes matching case-insensitive and lets .* run across line breaks; matches() must
	 * cover the whole text, so the trailing .* takes the rest.
	 */
	private static final String CREATE = "(?is)^\\s*create\\s+(or\\s+replace\\s+)?";
	/**
	 * No flags here, so isBlockStart depends on its caller lower-casing the line; declare and
	 * begin also match when alone on a line.
	 */
	private static final Pattern BLOCK_START = Pattern.compile("^(create\\s+(or\\s+replace\\s+)?(procedure|function|package|trigger)\\s|declare(\\s|$)|begin(\\s|$))");

	public static SqlAnalysis getInstance() {
		return INSTANCE;
	}

	/**
	 * @param line
	 *            a lower-cased, trimmed line
	 * @return true when it starts a PL/SQL block, which ends with a "/" line
	 */
	public boolean isBlockStart(String line) {
		return BLOCK_START.matcher(line).find();
	}

	public boolean isCreateTable(String sql) {
		// The keyword needs whitespace after it, so CREATE TABLESPACE x does not count as a table,
		// while create or replace table T ( does.
		return sql.matches(CREATE + "table\\s.*");
	}

	public boolean isDropTable(String sql) {
		return sql.matches("(?is)^\\s*drop\\s+table\\s.*");
	}

	public boolean isCreateIndex(String sql) {
		return sql.matches(CREATE + "(unique\\s+)?index\\s.*");
	}

	public boolean isDropIndex(String sql) {
		return sql.matches("(?is)^\\s*drop\\s+index\\s.*");
	}

	public boolean isDropSequence(String sql) {
		return sql.matches("(?is)^\\s*drop\\s+sequence\\s.*");
	}

	public boolean isCreateSequence(String sql) {
		return sql.matches(CREATE + "sequence\\s.*");
	}

	public boolean isTrigger(String sql) {
		return sql.matches(CREATE + "trigger\\s.*");
	}

	public boolean isProcedure(String sql) {
		// Functions count as procedures here.
		return sql.matches(CREATE + "(procedure|function)\\s.*");
	}

	public boolean isPackage(String sql) {
		return sql.matches(CREATE + "package\\s.*");
	}

	public boolean isInsert(String sql) {
		return sql.matches("(?is)^\\s*insert\\s+into\\s.*");
	}

	public boolean isCall(String sql) {
		return sql.matches("(?is)^\\s*call\\s.*");
	}

	public boolean isAlterTable(String sql) {
		return sql.matches("(?is)^\\s*alter\\s+table\\s.*");
	}
}
