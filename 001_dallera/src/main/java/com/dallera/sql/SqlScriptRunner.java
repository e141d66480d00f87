/*
 * Installs a bundle's SQL scripts from META-INF/sql/install/. runScript resolves the requested
 * file, install.sql by default. If that file is absent, every .sql, .prc and .pck file in the
 * folder runs; if it lists script names, each named file runs; otherwise the file itself runs.
 * Each file goes through exec, which clears the SqlExec error buffer, runs the file and stores its
 * errors in a map keyed by URL. For an install.sql outside a folder named after the database type,
 * that type's own install.sql also runs, and the map is then written as JXINSTALLLOG rows.
 */
package com.dallera.sql;

import com.dallera.db.util.JxDataSourceUtil;
import com.dallera.jbo.JboIFace;
import com.dallera.jbo.JboSetIFace;
import com.dallera.jbo.auth.JxSession;
import com.dallera.jbo.base.JxUserInfo;
import com.dallera.jbo.util.JboUtil;
import com.dallera.jbo.util.JxException;
import com.dallera.osgi.framework.util.CharsetUtil;
import com.dallera.util.StrUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.osgi.framework.Bundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 执行SQL脚本.
 */
public class SqlScriptRunner {

	private static final Logger LOG = LoggerFactory.getLogger(SqlScriptRunner.class);

	private static final String SQL_INSTALL_PATH = "META-INF/sql/install/";

	/**
	 * 由sql文件加载并执行SQL脚本。
	 * 
	 * @param bundle
	 *            bundle信息
	 * @param fileName
	 *            sql文件定义
	 * @return 返回错误提示信息
	 * @throws JxException
	 *             执行错误时抛出
	 */
	public String runScript(Bundle bundle, String fileName) throws JxException {

		if (bundle == null) {
			return "bundle is null";
		}
		String dbtype = JxDataSourceUtil.getSysDatabaseType();
		// This only steers SqlFactory while it has no cached class name.
		SqlFactory.setDbType(dbtype);

		// needPatch stays true only for an install.sql request with a known database type, outside
		// a folder that contains the type name.
		boolean needPatch = true;
		if (dbtype == null) {
			needPatch = false;
		} // 执行dbtype对应目录下的install.sql,
		String sqlFile = StrUtil.isNull(fileName) ? "install.sql" : fileName;
		if (needPatch && StrUtil.indexOfignoreCase(sqlFile, "install.sql") < 0) {
			needPatch = false;
		}
		StringBuilder msg = new StringBuilder();
		// 优先使用install目录下面的ddl
		String path = SQL_INSTALL_PATH;
		// With fileName 'mysql/install.sql', the joined text splits into
		// META-INF/sql/install/mysql/ and install.sql; the empty piece from the double slash is
		// dropped.
		String[] pf = splitPathFile(path, sqlFile);
		SqlExec sql = SqlFactory.getSqlExec();

		// 提前判断是否完全在安装目录下指定文件
		if (needPatch && StrUtil.indexOfignoreCase(pf[0], dbtype) > 0) {
			needPatch = false;
		}
		Map<String, String> sqlmessage = new HashMap<String, String>();
		// Only the folder itself is searched, not its subfolders; a null file name matches every
		// entry in it.
		Enumeration<?> props = bundle.findEntries(pf[0], pf[1], false);
		if (props == null || !props.hasMoreElements()) { // 没有按指定文件名找到
			// Each extension is listed in both letter cases as a separate pattern.
			String[] filetype = new String[] { "*.sql", "*.SQL", "*.prc", "*.PRC", "*.pck", "*.PCK" };
			for (int i = 0; i < filetype.length; i++) {
				this.exec(bundle, pf[0], filetype[i], sql, sqlmessage);
			}
		} else {
			URL url = (URL) props.nextElement();
			InputStream is = null;
			Reader reader = null;
			BufferedReader lineReader = null;
			try {
				is = url.openStream();

				byte[] b = new byte[3];
				is.read(b);
				// Same byte-order-mark handling as SqlExecImpl.execSql, but CharsetUtil is passed
				// 100 here.
				if (b[0] == (byte) 0xef && b[1] == (byte) 0xbb && b[2] == (byte) 0xbf) {
					reader = new InputStreamReader(is, "UTF-8");
				} else {
					String cn = CharsetUtil.getEncodeName(is, 100);
					IOUtils.closeQuietly(is);
					is = url.openStream();
					if (StrUtil.isNull(cn)) {
						reader = new InputStreamReader(is);
					} else {
						reader = new InputStreamReader(is, cn);
					}
				}
				lineReader = new BufferedReader(reader);
				String line;
				while ((line = lineReader.readLine()) != null) {
					if (sql.isSkipLine(line)) {
						continue;
					} else {
						String s = line.trim().toLowerCase();
						// A line ending in a script extension marks a list file; the text after
						// the last '@' is the name, so '@tables.sql' runs tables.sql from the same
						// folder.
						if (s.endsWith(".sql") || s.endsWith(".pck") || s.endsWith(".prc")) {
							// 这时候指定的SQL文件是sql集合文件
							int pos = line.lastIndexOf('@');
							if (pos >= 0) {
								line = line.substring(pos + 1);
							}
							this.exec(bundle, pf[0], line, sql, sqlmessage);
							// A listed name that already contains the database type cancels the
							// extra patch run.
							if (needPatch && StrUtil.indexOfignoreCase(pf[0] + line, dbtype) > 0) {
								needPatch = false;
							}
						} else {
							// The first statement line shows this is a plain script, so the file
							// itself runs once and reading stops.
							this.exec(bundle, pf[0], pf[1], sql, sqlmessage);
							break;
						}
					}
				}
			} catch (IOException e) {
				msg.append("\r\n" + e.getLocalizedMessage());
			} finally {
				IOUtils.closeQuietly(lineReader);
				IOUtils.closeQuietly(reader);
				IOUtils.closeQuietly(is);
			}
		}
		// 需要依赖特定数据库安装文件时
		if (needPatch) {
			// For database type MYSQL this runs mysql/install.sql through this same method.
			String patch = this.runScript(bundle, dbtype.toLowerCase() + "/install.sql");
			// Only the patch's errors are kept, so "Success" is said only when every file ran clean.
			if (!patch.startsWith("Success")) {
				msg.append(patch);
			}
		}

		// exec clears errors before each file, so every file's errors are taken from sqlmessage.
		for (String err : sqlmessage.values()) {
			msg.append(err);
		}
		// Fewer than two characters means no error text was collected from any file or from the
		// patch.
		if (msg.length() < 2) {
			msg.append("Success\u3002\r\n");
		}
		// 记录安装日志
		try {
			// A failure here is only logged, so it never changes the returned message.
			saveInstallLog(bundle, sqlmessage, pf[0] + pf[1]);
		} catch (Exception e) {
			LOG.error("\u4fdd\u5b58\u5b89\u88c5\u65e5\u5fd7\u51fa\u9519\uff0c\u8bf7\u6267\u884cinstall\u63d2\u4ef6\u4e2d\u7684JXINSTALLLOG.SQL\u3001JXINSTALLLOG-DEV.SQL\uff1a" + e.getMessage());
		}

		return msg.toString();
	}

	/**
	 * 执行sql file.
	 * 
	 * @param bundle
	 *            bundle信息
	 * @param path
	 *            路径
	 * @param file
	 *            sql file名
	 * @param sqlexec
	 *            sql exec对象
	 * @param sqlmsg
	 *            执行结果信息
	 * @throws JxException
	 *             SQL执行错误时抛出
	 */
	public void exec(Bundle bundle, String path, String file, SqlExec sqlexec, Map<String, String> sqlmsg)
			throws JxException {

		String[] pf = splitPathFile(path, file);

		Enumeration<?> props = bundle.findEntries(pf[0], pf[1], false);
		if (props != null) {
			while (props.hasMoreElements()) {
				URL myfile = (URL) props.nextElement();
				// Clearing first keeps each map entry to this file's errors; a URL seen twice
				// keeps the later text.
				sqlexec.cleanErrmsg();
				sqlexec.execSql(bundle, myfile);
				sqlmsg.put(myfile.toString(), sqlexec.getErrmsg().toString());
				// The same text goes to the session with a progress step of 1.
				JxSession.putMessageAndProgress(sqlexec.getErrmsg().toString(), 1d);
			}
		} else {
			LOG.debug("not found " + pf[0] + pf[1]);
		}
	}

	/**
	 * 分割路径和文件名.
	 * 
	 * @param path
	 *            路径
	 * @param file
	 *            文件名
	 * @return 返回分割后的路径和文件
	 */
	protected String[] splitPathFile(String path, String file) {
		String[] pf = new String[2];
		// When StrUtil.isNull holds for both parts, the result stays two nulls.
		if (!StrUtil.isNull(path) || !StrUtil.isNull(file)) {
			StringBuilder srcfile = new StringBuilder();
			if (!StrUtil.isNull(path)) {
				srcfile.append(path.trim()).append("/");
			}
			if (file != null) {
				srcfile.append(file.trim());
			}
			// Splits on both slash kinds; Java drops trailing empty pieces, so 'a/b/' gives a and
			// b, and input made only of slashes gives none.
			String[] pathfile = srcfile.toString().split("\\\\|\\/");
			int len = pathfile.length;
			if (len > 0) {
				StringBuilder newpath = new StringBuilder();
				boolean flag = false;
				// An empty first piece means a leading slash, which is kept as the root.
				if ("".equals(pathfile[0].trim())) {
					newpath.append("/");
					flag = true;
				} else if (len > 1) {
					newpath.append(pathfile[0]).append("/");
					// A leading '..' cannot be collapsed, so flag stays false until a normal
					// segment is appended.
					flag = !("..".equals(pathfile[0].trim()));
				}
				int pos = 1;
				for (int i = 1; i < len - 1; i++) {
					// '..' removes the last appended segment: for 'a/b/../c.sql', newpath 'a/b/'
					// loses 'b/', giving 'a/' and 'c.sql'.
					if ("..".equals(pathfile[i].trim()) && flag) {
						int end = newpath.length();
						int start = end - pathfile[pos - 1].length() - 1;
						if (start >= 0) {
							newpath.delete(start, end);
						}

						pos--;
						if (pos < 1) {
							flag = false;
						}
					} else if ("".equals(pathfile[i]) || ".".equals(pathfile[i])) {
						continue;
					} else {
						newpath.append(pathfile[i]).append("/");
						if (!flag) {
							flag = !("..".equals(pathfile[i].trim()));
						}
						pos = i + 1;
					}

				}
				// A trailing slash on the file, or on the path when no file is given, makes the
				// last piece a folder: 'a/b/' gives 'a/b/' and a null name.
				boolean trailingSlash = false;
				if (StrUtil.isNull(file)) {
					if (path.trim().endsWith("/") || path.trim().endsWith("\\")) {
						trailingSlash = true;
					}
				} else {
					if (file.trim().endsWith("/") || file.trim().endsWith("\\")) {
						trailingSlash = true;
					}
				}
				if (trailingSlash) {
					newpath.append(pathfile[len - 1]).append("/");
					pf[0] = newpath.toString();
					pf[1] = null;
				} else {
					pf[0] = newpath.toString();
					pf[1] = pathfile[len - 1];
				}
			}
		}
		return pf;
	}

	/**
	 * 保存SQL安装记录.
	 * 
	 * @param bundle
	 *            bundle 信息
	 * @param sqlmsg
	 *            SQL 执行过程中的日志信息
	 * @param sqlfile
	 *            SQL 文件信息
	 * @throws JxException
	 *             执行过程中抛出
	 */
	public void saveInstallLog(Bundle bundle, Map<String, String> sqlmsg, String sqlfile) throws JxException {
		if (sqlmsg == null || bundle == null) {
			return;
		}
		JboSetIFace installJs = JboUtil.getJboSet("JXINSTALLLOG");
		JxUserInfo jui = JxSession.getJxUserInfo();
		String ipaddr = null;
		String machine = null;
		String userid = null;
		if (jui != null) {
			ipaddr = jui.getLoginIp();
			machine = jui.getLoginMachine();
			userid = jui.getUserid();
		}
		String symbolicName = bundle.getSymbolicName();
		String ver = String.valueOf(bundle.getVersion());
		// Writes one row per executed file, with its URL and error text; the user fields stay null
		// when there is no session user.
		for (Map.Entry<String, String> entry : sqlmsg.entrySet()) {
			JboIFace jbo = installJs.add();
			jbo.setObject("Description", "Install SQL File:" + sqlfile);
			jbo.setString("SQLFile", entry.getKey());
			jbo.setString("SymbolicName", symbolicName);
			jbo.setString("BndVersion", ver);
			jbo.setString("USERID", userid);
			jbo.setString("installLog", entry.getValue());
			if (jui != null) {
				jbo.setString("IPADDR", ipaddr);
				jbo.setString("Machine", machine);
			}
		}
		// All the rows are committed together.
		installJs.commit();
	}

	public void executeProcedure(String procedureName, List<Object> params) throws JxException {
		if (!StrUtil.isNull(procedureName)) {
			// Always uses the Oracle class directly, not the one SqlFactory would pick.
			SqlExec sql = new com.dallera.sql.oracle.SqlExecImpl();
			sql.execProcedure(procedureName, params);
		}
	}
}
