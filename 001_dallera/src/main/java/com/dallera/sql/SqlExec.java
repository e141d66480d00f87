package com.dallera.sql;

import com.dallera.jbo.util.JxException;

import java.io.Reader;
import java.net.URL;
import java.sql.Connection;
import java.util.List;

import org.osgi.framework.Bundle;

/**
 * SQL脚本执行接口
 */
public interface SqlExec {

	/**
	 * Runs each statement of the script, committing each.
	 */
	void execute(Connection conn, Reader reader) throws JxSqlException;

	/**
	 * Runs the script file of the bundle.
	 */
	void execSql(Bundle bundle, URL entiry) throws JxException;

	/**
	 * @return the failures collected since cleanErrmsg
	 */
	StringBuilder getErrmsg();

	void cleanErrmsg();

	void execProcedure(String procedureName, List<Object> params) throws JxException;

	void executeSqlCommand(Connection conn, String sql);

	boolean isSkipLine(String line);
}
