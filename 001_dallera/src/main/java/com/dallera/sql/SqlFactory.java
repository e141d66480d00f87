/*
 * Chooses and creates the SqlExec for the database type. dbType comes from setDbType or the
 * jx.db.type system property, defaulting to ORACLE. MYSQL and MSSQLSERVER map to their own classes
 * and every other value maps to the Oracle class.
 */
package com.dallera.sql;

import com.dallera.util.ClassUtil;
import com.dallera.util.StrUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SQl函数的工厂类.
 */
public class SqlFactory {
	private static final Logger LOG = LoggerFactory.getLogger(SqlFactory.class);

	private static String sqlImpl = "";

	private static String dbType;

	public static SqlExec getSqlExec() {

		if (StrUtil.isNull(dbType)) {
			dbType = System.getProperty("jx.db.type", "ORACLE");
		}
		// The class name is chosen once and cached, so a later setDbType has no effect until
		// setSqlImpl empties it.
		if (StrUtil.isNull(sqlImpl)) {
			if ("MYSQL".equalsIgnoreCase(dbType)) {
				sqlImpl = "com.dallera.sql.mysql.SqlExecImpl";
			} else if ("MSSQLSERVER".equalsIgnoreCase(dbType)) {
				sqlImpl = "com.dallera.sql.mssqlserver.SqlExecImpl";
			} else {
				sqlImpl = "com.dallera.sql.oracle.SqlExecImpl";
			}
		}
		// Each call asks ClassUtil.getInstance for an object by class name; anything that is not a
		// SqlExec gives null.
		Object obj = ClassUtil.getInstance(sqlImpl);
		if (obj instanceof SqlExec) {
			return (SqlExec) obj;
		} else {
			LOG.warn("\u6ca1\u6709\u6b63\u786e\u5b9e\u4f8b\u5316SQL\u5b9e\u73b0\u7c7b\uff0c" + sqlImpl + "," + dbType);
			return null;
		}
	}

	public static String getSqlImpl() {
		return sqlImpl;
	}

	public static void setSqlImpl(String sqlImpl) {
		SqlFactory.sqlImpl = sqlImpl;
	}

	public static String getDbType() {
		return dbType;
	}

	public static void setDbType(String dbType) {
		SqlFactory.dbType = dbType;
	}

}
