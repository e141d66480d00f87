/*
 * Runs a SQL script line by line. execSql opens a bundle entry, works out its charset and takes a
 * connection, then hands a reader to execute. execute groups the lines into statements and passes
 * each one to executeSqlCommand. Comment and client-command lines are dropped, blocks flagged by
 * SqlAnalysis run up to a line ending in a lone slash, and other statements run up to a line
 * ending in ';' or '/'. Each statement is committed on its own, and a failure does not stop the
 * script; its SQL and message go into errmsg, which lasts across calls until cleanErrmsg empties
 * it.
 */
package com.dallera.sql;

import com.dallera.db.util.JxDataSourceUtil;
import com.dallera.jbo.auth.JxSession;
import com.dallera.jbo.util.JxException;
import com.dallera.osgi.framework.util.CharsetUtil;
import com.dallera.util.StrUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.osgi.framework.Bundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 执行SQL脚本，语句以分号或斜杠结束，每条语句单独提交，执行失败的信息全部累积在errmsg中。
 */
public class SqlExecImpl implements SqlExec {

	private static Logger LOG = LoggerFactory.getLogger(SqlExecImpl.class);

	/**
	 * Shared by every call on this instance; SqlScriptRunner.exec clears it before each file and
	 * reads it afterwards.
	 */
	private StringBuilder errmsg = new StringBuilder();

	/**
	 * 执行SQL的SQL语句脚本.
	 * 
	 * @param conn
	 *            数据库连接
	 * @param reader
	 *            SQL内容
	 * @throws JxSqlException
	 *             数据库连接或SQL内容为空时抛出
	 */
	@Override
	public void execute(final Connection conn, final Reader reader) throws JxSqlException {
		// If either argument is missing, the message is both recorded in errmsg and thrown.
		if (reader != null && conn != null) {
			StringBuilder script = new StringBuilder();
			BufferedReader lineReader = new BufferedReader(reader);
			try {
				SqlAnalysis san = SqlAnalysis.getInstance();
				String line = lineReader.readLine();
				String s;
				while (line != null) {
					// Tests use a trimmed, lower-cased copy, but the original line is what gets
					// appended, so the SQL keeps its case.
					s = line.toLowerCase().trim();
					if (isSkipLine(s)) {
						line = lineReader.readLine();
						continue;
					} else if (isStartSkipLine(s)) {// 加这个是为了避免/* */注释如果里面有create table 之类的被拼上了
						while (!isEndSkipLine(s)) {
							line = lineReader.readLine();
							if (line == null) {
								return;
							}
							s = line.toLowerCase().trim();
						}
					} else if (san.isBlockStart(s)) {
						script.append(line);
						// Lines after the block start are appended until one ends with a slash
						// that is not a comment close, so the slash line is sent as part of the
						// block.
						do {
							line = lineReader.readLine();
							if (line == null) {
								break;
							}
							script.append("\n" + line);
							s = line.toLowerCase().trim();
						} while (!isBlockEnd(s));
						executeSqlCommand(conn, script.toString());
						script.setLength(0);
					} else {
						script.append(line);
						// The first line's own ending is checked first, so 'drop table t;' runs at
						// once; otherwise lines are joined with newlines until one ends with ';'
						// or '/'. At end of input the partial text still runs.
						while (!isEndSqlChar(s)) {
							line = lineReader.readLine();
							if (line == null) {
								break;
							}
							script.append("\n" + line);
							s = line.toLowerCase().trim();
						}
						executeSqlCommand(conn, script.toString());
						script.setLength(0);
					}
					// A statement that reached end of input leaves line null, and that must end
					// the outer loop here.
					if (line == null) {
						break;
					}
					line = lineReader.readLine();
				}
			} catch (IOException e) {
				LOG.error(e.getMessage(), e);
				errmsg.append("\r\n" + e.getMessage());
			} finally {
				IOUtils.closeQuietly(lineReader);
			}
		} else {
			errmsg.append("database or reader is null.");
			throw new JxSqlException("database or reader is null.");
		}
	}

	/**
	 * 执行SQL的SQL语句脚本.
	 * 
	 * @param bundle
	 *            osgi中的bundle
	 * @param entiry
	 *            指向SQL文件的URL实体
	 * @throws JxException
	 *             执行错误时抛出
	 */
	@Override
	public void execSql(Bundle bundle, URL entiry) throws JxException {
		if (bundle == null || entiry == null) {
			LOG.info("bundle or entiry is null.");
			return;
		}
		InputStream is = null;
		InputStreamReader reader = null;
		Connection conn = JxDataSourceUtil.getConnection(null);
		try {
			is = entiry.openStream();
			// Checks the first three bytes for the UTF-8 byte order mark; a short read leaves
			// zeros there and falls through to detection.
			byte[] bom = new byte[3];
			is.read(bom);
			if (bom[0] == (byte) 0xef && bom[1] == (byte) 0xbb && bom[2] == (byte) 0xbf) {
				// The stream is already past the mark, so the parser never sees it.
				reader = new InputStreamReader(is, "UTF-8");
			} else {
				// Detection consumes bytes, so the URL is reopened to start again at byte zero; an
				// empty charset name means the platform default charset.
				String cn = CharsetUtil.getEncodeName(is, 300);
				IOUtils.closeQuietly(is);
				is = entiry.openStream();
				if (StrUtil.isNull(cn)) {
					reader = new InputStreamReader(is);
				} else {
					reader = new InputStreamReader(is, cn);
				}
			}
			this.execute(conn, reader);
		} catch (JxSqlException e) {
			// execute has already put its message in errmsg.
			LOG.error(e.getMessage(), e);
		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
			errmsg.append("\r\n" + e.getMessage());
		} finally {
			IOUtils.closeQuietly(is);
			IOUtils.closeQuietly(reader);
			// The connection is taken before the try and released here whatever happened.
			JxDataSourceUtil.close(conn);
		}
	}

	@Override
	public StringBuilder getErrmsg() {
		// Returns the live buffer rather than a copy, so later calls keep changing what the caller
		// holds.
		return errmsg;
	}

	@Override
	public void execProcedure(String procedureName, List<Object> params) throws JxException {
	}

	public String formatExecuteSqlCommand(String sql) {
		try {
			sql = sql.trim();
			sql = sql.replaceAll("\t", " ");
			sql = sql.replaceAll("\r", "");
			// Tabs have become spaces and carriage returns are gone; every trailing ';' and '/' is
			// then stripped, so 'drop table t;;' becomes 'drop table t'.
			while (isEndSqlChar(sql) && sql != null && !"".equals(sql)) {
				sql = sql.substring(0, sql.length() - 1);
			}
		} catch (Exception ex) {
		}
		return sql;
	}

	/**
	 * 执行SQL语句.
	 * 
	 * @param conn
	 *            数据库连接
	 * @param sql
	 *            单条SQL语句
	 */
	@Override
	public void executeSqlCommand(Connection conn, String sql) {
		if (sql == null || "".equals(sql)) {
			LOG.debug("sql script is null ");
		} else if (sql.startsWith("select")) {
			LOG.debug("\u7565\u8fc7\uff1a" + sql);
			return;
		}
		Statement cs = null;
		try {
			sql = this.formatExecuteSqlCommand(sql);
			if (!StrUtil.isNull(sql)) {
				cs = conn.createStatement();
				cs.execute(sql);
				// Committing after each success keeps earlier statements applied when a later one
				// fails.
				conn.commit();
			}
		} catch (SQLException e) {
			// The failure is recorded and the whole accumulated text goes to the session, then the
			// caller continues with the next statement.
			errmsg.append(sql + "\r\n" + e.getMessage() + "\r\n");
			JxSession.putMessageAndProgress(this.getErrmsg().toString(), 10d);
			LOG.warn(e.getMessage() + "\r\n" + sql);
		} finally {
			if (cs != null) {
				try {
					cs.close();
				} catch (SQLException e) {
					LOG.error(e.getMessage());
				}
			}
		}
	}

	/**
	 * 判断单行语句是否需要跳过.
	 * 
	 * @param s
	 *            SQL单行语句
	 * @return 需要跳过时返回true
	 */
	@Override
	public boolean isSkipLine(String s) {
		if (s == null) {
			return true;
		}
		s = s.toLowerCase();
		// Lower-cases but does not trim; execute already passes a trimmed line.
		if (s.startsWith("--") || s.startsWith("set ") || s.startsWith("spool ") || s.startsWith("commit")
				|| s.startsWith("column ") || s.length() < 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Like the two helpers after it, answers true when the test throws, such as for a null line.
	 */
	public boolean isStartSkipLine(String s) {
		try {
			return s.startsWith("/*");
		} catch (Exception ex) {
			return true;
		}
	}

	public boolean isEndSkipLine(String s) {
		try {
			return s.endsWith("*/");
		} catch (Exception ex) {
			return true;
		}
	}

	public boolean isBlockEnd(String s) {
		try {
			return s.endsWith("/") && !s.endsWith("*/");
		} catch (Exception ex) {
			return true;
		}
	}

	public boolean isEndSqlChar(String s) {
		try {
			return s.endsWith(";") || s.endsWith("/");
		} catch (Exception ex) {
			return true;
		}
	}

	@Override
	public void cleanErrmsg() {
		// Empties the buffer in place, so a builder already obtained from getErrmsg sees the
		// change.
		errmsg.setLength(0);
	}
}
