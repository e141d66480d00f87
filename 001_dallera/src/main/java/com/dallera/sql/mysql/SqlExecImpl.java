/*
 * Rewrites Oracle-style script statements into MySQL form before they are executed.
 * formatExecuteSqlCommand takes the parent's formatted statement, asks SqlAnalysis what kind it
 * is, and hands it to one matching rewriter. Sequence and package statements become null, as do
 * triggers containing FROM DUAL, and statements that match no test pass through unchanged. The
 * table, index, insert and ALTER TABLE rewriters call getColumns first, which fills the suffix
 * field they append to each listed column name.
 */
package com.dallera.sql.mysql;

import com.dallera.db.DBFactory;
import com.dallera.db.DbColumn;
import com.dallera.sql.SqlAnalysis;
import com.dallera.util.StrUtil;

public class SqlExecImpl extends com.dallera.sql.SqlExecImpl{

	private String suffix;

	@Override
	public String formatExecuteSqlCommand(String sql) {
		// A null from the parent is passed straight back, so callers get null both here and for
		// the statement kinds dropped below.
		String msql = super.formatExecuteSqlCommand(sql);
		if (msql == null)
			return null;

		// The tests run in this order and the first match wins, so a statement that several tests
		// accept is handled by the earliest branch.
		SqlAnalysis san = SqlAnalysis.getInstance();
		if(san.isCreateTable(msql))
			return formatCreateTable(msql);
		else if(san.isDropTable(msql))
			return fromatDropTable(msql);
		else if(san.isCreateIndex(msql))
			return formatCreateIndex(msql);
		else if(san.isDropIndex(msql))
			return formatDropIndex(msql);
		else if(san.isDropSequence(msql))
			return null;
		else if(san.isCreateSequence(msql))
			return null;
		else if(san.isTrigger(msql))
			return formatTrigger(msql);
		else if(san.isProcedure(msql))
			return formatProcedure(msql);
		else if(san.isPackage(msql))
			return null;
		else if(san.isInsert(msql))
			return formatInsert(msql);
		else if(san.isCall(msql))
			return formatCall(msql);
		else if(san.isAlterTable(msql))
			return formatAlterTable(msql);

		return msql;
	}

	protected String fromatDropTable(String sql){
		// Uppercasing means the table name comes back in upper case. The name is the third
		// whitespace token, so 'drop table foo' gives 'Drop Table IF EXISTS FOO cascade'. Fewer
		// than three tokens, or no ' TABLE ' past position zero, gives null.
		sql = sql.toUpperCase();
		int idx = sql.indexOf(" TABLE ");
		if(idx > 0){
			String[] str = sql.split("\\s+|\\r|\\n");
			if(str.length > 2){
				StringBuilder sb = new StringBuilder();
				sb.append("Drop Table IF EXISTS ").append(str[2]);
				sb.append(" cascade");
				return sb.toString();
			}
		}
		return null;
	}
	/**
	 * Sets the suffix field as a side effect, so each caller must run this before it reads suffix.
	 */
	private String[] getColumns(){
		DbColumn dc = DBFactory.getDbColumn("MYSQL");
		this.suffix = dc.getSuffix();
		return dc.getKeys();
	}
	/**
	 * 转换 Create Table 建表语句
	 */
	protected String formatCreateTable(String sql){
		sql = sql.toUpperCase();

		String[] columns = getColumns();
		for(int i=0; i<columns.length;i++){
			// A listed name gets the suffix only when whitespace, a comma or '(' comes before it
			// and whitespace comes after it.
			sql = sql.replaceAll("\\s+"+columns[i]+"\\s+", " "+columns[i]+suffix+" ");
			sql = sql.replaceAll("\\,"+columns[i]+"\\s+", ","+columns[i]+suffix+" ");
			sql = sql.replaceAll("\\("+columns[i]+"\\s+", "("+columns[i]+suffix+" ");
		}
		// 替换主键
		int fcs = sql.indexOf('(');
		// The first column runs from the first '(' to the next ',' after its type's parentheses,
		// e.g. NUMBER(10,2). This must run before the NUMBER rewrites below, which would hide the
		// NUMBER it looks for.
		int fce = sql.indexOf(',', fcs);
		// In '(ID NUMBER(10,2), NAME ...' fce first lands on the comma inside (10,2), so it is
		// moved to the first comma after that ')'.
		int fp = sql.indexOf('(', fcs+1);
		if(fp > fcs && fp < fce) fce = sql.indexOf(',', sql.indexOf(')', fp));
		if(fcs > 0 && fce > fcs){
			String firstCol = sql.substring(fcs+1, fce);
			int idx = firstCol.indexOf("NUMBER");
			if(idx < 0)
				idx = firstCol.indexOf("INTEGER");
			// idx > 0 needs text before the type word. The first token is kept and the rest is
			// replaced, so '(ID NUMBER(10,2),' becomes '(ID BIGINT AUTO_INCREMENT PRIMARY KEY ,'.
			if(idx > 0){
				String[] ss = firstCol.trim().split("\\s+|\\r|\\n");
				StringBuilder sb = new StringBuilder(ss[0]);
				sb.append(" BIGINT AUTO_INCREMENT PRIMARY KEY ");

				StringBuilder msql = new StringBuilder(sql);
				sql = msql.replace(fcs+1, fce, sb.toString()).toString();
			}
		}
		// 字符串长度 VARCHAR2 to VARCHAR
		sql = sql.replaceAll("\\s+VARCHAR2\\s*\\(", " VARCHAR(");
		// 转换布尔型  NUMBER(1) to BIT
		sql = sql.replaceAll("\\s+NUMBER\\s*\\(\\s*1\\s*\\)", " BIT ");
		// 大数据字段
		sql = sql.replaceAll("\\s+CLOB\\s*", " TEXT ");
		// 数字字段	NUMBER(10) to NUMERIC(10)
		sql = sql.replaceAll("\\s+NUMBER\\s*\\(", " NUMERIC(");
		// 日期类型	 DATE to DATETIME
		sql = sql.replaceAll("\\s+DATE\\b\\s*", " DATETIME ");
		// 日期字段默认值 to NOW()
		sql = sql.replaceAll("\\s+DEFAULT\\s+SYSDATE", " DEFAULT NOW()");
		// Only the first ROWSTAMP whose preceding character is at or below '/' (space, comma, '(')
		// counts. Occurrences preceded by a letter or digit are skipped, and the loop also stops
		// once no match is left (-1).
		StringBuilder sb = new StringBuilder(sql);
		int idx = sb.indexOf("ROWSTAMP");
		while(idx > 1){
			char c = sb.charAt(idx-1);
			if(c > '/')  // 此语句必须在选取ROWSTAMP前面的判断 下面替换ROWSTAMP使用
				idx = sql.indexOf("ROWSTAMP", idx+8);
			else
				break;
		}
		// Everything from the end of ROWSTAMP through the next ')' is replaced, so ', ROWSTAMP
		// VARCHAR(40) NOT NULL' becomes ', ROWSTAMP TIMESTAMP NOT NULL'.
		int pos = sql.indexOf(')', idx);
		if(idx > 1 && pos > idx){
			sb.delete(idx+8, pos+1);
			sb.insert(idx+8, " TIMESTAMP");
		}
		return sb.toString();
	}

	/**
	 * 含有 " FROM DUAL" 的 Trigger 语句返回null，其余原样返回
	 * @param sql Trigger SQL
	 * @return 转换后的SQL或null
	 */
	protected String formatTrigger(String sql){
		String msql = sql.toUpperCase();
		if(msql.indexOf(" FROM DUAL") > 0){
			return null;
		}else
			return sql;
	}

	protected String formatCreateIndex(String sql){

		// Text up to and including the first '(' is kept. Splitting '(A, B)' gives '', 'A', '',
		// 'B'. Empty tokens are skipped, listed names are matched case-insensitively and get the
		// suffix, and each kept token except the array's last is followed by a comma, giving
		// '(A,B)'.
		int idx = sql.indexOf("(");
		if(idx > 0){
			StringBuilder sb = new StringBuilder();
			sb.append(sql.subSequence(0, idx+1));
			String[] cs= sql.substring(idx).split("\\s+|\\r|\\n|,|\\(|\\)");
			String[] columns = getColumns();
			for(int j=0; j<cs.length; j++){
				if(!"".equals(cs[j].trim())){
					// 循环标记
					boolean find =false;
					for(int i=0; i<columns.length;i++){
						if(cs[j].trim().equalsIgnoreCase(columns[i])){
							sb.append(columns[i]).append(suffix);
							find = true;
						}
					}
					if(!find)
						sb.append(cs[j]);
					if(j<cs.length-1)
						sb.append(",");
				}
			}
			sb.append(")");
			return sb.toString();
		}
		return sql;
	}

	protected String formatDropIndex(String sql){
		// str 是Drop Index语句分割的关键词数组
		String[] str = sql.split("\\s+|\\r|\\n");
		if(str.length >= 3){
			StringBuilder sb = new StringBuilder();
			sb.append("Drop Index ").append(str[2]);
			int idx = str[2].lastIndexOf('_');
			if(idx > 0){
				String tbn = str[2].substring(0, idx);
				sb.append(" ON ").append(tbn);
				return sb.toString();
			}
		}
		return null;
	}

	/**
	 * 将属性字段的 VALUES 由字段名改成字段别名
	 */
	protected String formatInsert(String sql){
		String msql = sql.toUpperCase();

		// MAXATTRIBUTE inserts suffix only quoted names such as 'N'. MAXSEQUENCE or SYNONYMDOMAIN
		// inserts suffix every case-sensitive occurrence of a listed name, used as a regex.
		int idx = msql.indexOf(" MAXATTRIBUTE ");
		String[] columns = getColumns();
		if(idx > 0){
			for(int i=0; i<columns.length;i++){
				sql = sql.replaceAll("'"+columns[i]+"'", "'"+columns[i]+suffix+"'");
			}
		}else{
			idx = msql.indexOf(" MAXSEQUENCE ") + msql.indexOf(" SYNONYMDOMAIN ");
			if(idx > 0){
				for(int i=0; i<columns.length;i++){
					sql = sql.replaceAll(columns[i], columns[i]+suffix);
				}
			}
		}
	/** ID字段在INSERT中没有值，设置为NULL **/
		StringBuilder sb = new StringBuilder(sql);

		// Each match walks back to the nearest space, comma, CR, LF or '(' and replaces from there
		// through idx+9 with NULL, so 'VALUES (SEQ.NEXTVAL, 'a')' becomes 'VALUES (NULL, 'a')'.
		// The search reruns on sb until none is left.
		idx = StrUtil.indexOf(sql, "(?i)\\S\\.NEXTVAL(\\s|\\,|\\))");
		while(idx > 0){
			char[] split = {' ', ',', '\r','\n', '('};
			int start = idx-1;
			while(start > 0){
				char c = sb.charAt(start);
				for(int j=0; j<split.length;j++){
					if(split[j] == c){
						sb.replace(start+1, idx+9, "NULL");
						start = 0;
						break;
					}
				}
				start--;
			}
			idx = StrUtil.indexOf(sb.toString(), "(?i)\\S.NEXTVAL(\\s|\\,|\\))");
		}
	/** SYSDATE 替换为 Now() **/
		msql = sb.toString().toUpperCase();
		// Only SYSDATE after VALUES ( is rewritten. pos marks the delimiter, so pos+1 to pos+8
		// spans the seven letters that become Now().
		idx = StrUtil.indexOf(msql, "\\s*VALUES\\s*\\(");
		if(idx > 0){
			int pos = StrUtil.indexOf(msql, "(\\s|\\,|\\()SYSDATE(\\s+||\\))", idx);
			while(pos > 0){
				sb.replace(pos+1, pos+8, "Now()");
				msql = sb.toString().toUpperCase();

				pos = StrUtil.indexOf(msql, "(\\s|\\,|\\()SYSDATE(\\s+||\\))", pos);
			}
		}
		return sb.toString();
	}

	/**
	 * 处理 CREATE PROCEDURE 情况  去掉末尾的 '/'
	 */
	public String formatProcedure(String msql){
		StringBuilder sb = new StringBuilder(msql.trim());
		int len = sb.length();
		// Trailing slashes are dropped after trimming, so 'END;\n/' becomes 'END;\n'. A string of
		// slashes alone is returned trimmed but unchanged.
		int pos = len-1;
		while(pos >0  && sb.charAt(pos)=='/')
			pos--;
		if(pos > 0 && pos < len-1)
			sb.delete(pos+1, len);
		return sb.toString();
	}
	/**
	 *  " PAK_TOOL." 替换成 " PAK_TOOL_"
	 */
	public String formatCall(String msql){
		if(msql == null)
			return msql;
		msql = msql.replaceAll("(?i) PAK_TOOL.", " PAK_TOOL_");

		// 字符转换
		msql = msql.replaceAll("(?i)'VARCHAR2\\s*\\(", "'VARCHAR(");
		// NUMBER(1) is mapped before the general NUMBER( rule, so it becomes 'BIT' and not
		// 'NUMERIC(1)'.
		msql = msql.replaceAll("(?i)'NUMBER\\s*\\(\\s*1\\s*\\)'", "'BIT'");
		msql = msql.replaceAll("(?i)'CLOB'", "'TEXT'");
		msql = msql.replaceAll("(?i)'NUMBER\\s*\\(", "'NUMERIC(");
		msql = msql.replaceAll("(?i)'DATE'", "'DATETIME'");
		return msql;
	}

	@Override
	public boolean isSkipLine(String s) {
		if (super.isSkipLine(s)) {
			return true;
		} else {
			// The extra test is case-sensitive, so only lines starting with lowercase 'delimiter '
			// are skipped.
			return s.startsWith("delimiter ");
		}
	}

	/**
	 * Applies the create-table suffix and type mappings case-insensitively to the original text,
	 * without the primary-key or ROWSTAMP rewrites.
	 */
	public String formatAlterTable(String msql) {
		String sql = msql;
		String[] columns = getColumns();
		for(int i=0; i<columns.length;i++){
			sql = sql.replaceAll("(?i)\\s+"+columns[i]+"\\s+", " "+columns[i]+suffix+" ");
		}
		// 字符串长度 VARCHAR2 to VARCHAR
		sql = sql.replaceAll("(?i)\\s+VARCHAR2\\s*\\(", " VARCHAR(");
		// 转换布尔型  NUMBER(1) to BIT
		sql = sql.replaceAll("(?i)\\s+NUMBER\\s*\\(\\s*1\\s*\\)", " BIT ");
		// 大数据字段
		sql = sql.replaceAll("(?i)\\s+CLOB\\s*", " TEXT ");
		// 数字字段	NUMBER(10) to NUMERIC(10)
		sql = sql.replaceAll("(?i)\\s+NUMBER\\s*\\(", " NUMERIC(");
		// 日期类型	 DATE to DATETIME
		sql = sql.replaceAll("(?i)\\s+DATE\\b\\s*", " DATETIME ");
		// 日期字段默认值 to NOW()
		sql = sql.replaceAll("(?i)\\s+DEFAULT\\s+SYSDATE", " DEFAULT NOW()");

		return sql;
	}

}
