package com.dallera.db.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据源, from the system properties jx.db.url, jx.db.user, jx.db.password and jx.db.type.
 */
public class JxDataSourceUtil {
	private static final Logger LOG = LoggerFactory.getLogger(JxDataSourceUtil.class);

	/**
	 * @param dataSourceName
	 *            null for the system data source
	 * @return a connection with autocommit off, null when it can't be had
	 */
	public static Connection getConnection(String dataSourceName) {
		try {
			Connection conn = DriverManager.getConnection(System.getProperty("jx.db.url"), System.getProperty("jx.db.user"), System.getProperty("jx.db.password"));
			conn.setAutoCommit(false);
			return conn;
		} catch (SQLException e) {
			LOG.error(e.getMessage(), e);
			return null;
		}
	}

	public static void close(Connection conn) {
		try {
			if (conn != null) conn.close();
		} catch (SQLException e) {
			LOG.error(e.getMessage(), e);
		}
	}

	/**
	 * @return the database type (jx.db.type), such as MYSQL
	 */
	public static String getSysDatabaseType() {
		return System.getProperty("jx.db.type");
	}
}
