package com.dallera.sql;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dallera.OsgiTestSupport;
import com.dallera.db.util.JxDataSourceUtil;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;

/**
 * Each script of bundles/sql inserts into a missing table named after it, so the message tells
 * which files ran; one.sql also creates the install log table (Oracle form).
 */
public class SqlScriptRunnerTest {

	@Test
	public void installRunsTheListedFilesThenTheDatabasePatchAndLogsEachFile() throws Exception {
		String[][] logs = { { "mysql/install.sql", "MISSING_MYSQL" }, { "one.sql", "MISSING_ONE" }, { "two.sql", "MISSING_TWO" } };
		String message = new SqlScriptRunner().runScript(OsgiTestSupport.install("sql"), null);
		for (String[] log : logs) assertTrue(message, message.contains(log[1]));
		assertFalse(message, message.contains("MISSING_PRC") || message.contains("Success"));
		try (Connection conn = JxDataSourceUtil.getConnection(null);
				ResultSet rs = conn.createStatement().executeQuery("select SQLFILE, INSTALLLOG, SYMBOLICNAME from JXINSTALLLOG order by SQLFILE")) {
			for (String[] log : logs) {
				assertTrue(rs.next());
				assertTrue(rs.getString(1), rs.getString(1).endsWith("/install/" + log[0]));
				assertTrue(rs.getString(2), rs.getString(2).contains(log[1]));
				assertEquals("test.sql", rs.getString(3));
			}
			assertFalse(rs.next());
		}
	}

	@Test
	public void aMissingFileRunsTheWholeFolderAndPathsAreNormalised() throws Exception {
		SqlScriptRunner runner = new SqlScriptRunner();
		String message = runner.runScript(OsgiTestSupport.install("sql"), "none.sql");
		for (String table : new String[] { "MISSING_ONE", "MISSING_TWO", "MISSING_PRC" }) assertTrue(message, message.contains(table));
		assertFalse(message, message.contains("MISSING_MYSQL"));
		assertArrayEquals(new String[] { "META-INF/sql/install/mysql/", "install.sql" }, runner.splitPathFile("META-INF/sql/install/", "mysql/install.sql"));
		assertArrayEquals(new String[] { "a/", "c.sql" }, runner.splitPathFile("a/b/c/..", "./../c.sql"));
		assertArrayEquals(new String[] { "b/", "c.sql" }, runner.splitPathFile("a/../b", "c.sql"));
		assertArrayEquals(new String[] { "/a/b/", "c.sql" }, runner.splitPathFile("\\a", "b\\c.sql"));
		assertArrayEquals(new String[] { "../", "x.sql" }, runner.splitPathFile("", "../x.sql"));
		assertArrayEquals(new String[] { "a/b/", null }, runner.splitPathFile("a/b/", null));
	}
}
