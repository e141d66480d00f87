/*
 * Converts Oracle-style SQL statements into SQL Server syntax. formatExecuteSqlCommand lets the
 * parent class format the statement first, then uses SqlAnalysis to classify it and hands it to
 * one format method per kind. Sequence and package statements come back as null, and unrecognised
 * statements pass through unchanged. The create-table, create-index, insert and alter-table paths
 * call getColumns, which loads key names for MSSQLSERVER and stores the matching suffix in a
 * field. Those names then get the suffix appended where they appear as column names. isSkipLine
 * and isBlockEnd treat GO lines as batch separators.
 */
package com.dallera.sql.mssqlserver;

import com.dallera.db.DBFactory;
import com.dallera.db.DbColumn;
import com.dallera.sql.SqlAnalysis;
import com.dallera.util.SqlParserUtil;
import com.dallera.util.StrUtil;

import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Oracle 转为SQL Server脚本
 */
public class SqlExecImpl extends com.dallera.sql.SqlExecImpl {
	private static final Logger LOG = LoggerFactory.getLogger(SqlExecImpl.class);
    /**
     * Holds null until getColumns first runs, and is overwritten on every call, so code must call
     * getColumns before reading it.
     */
    private  String suffix = null;

    @Override
    public String formatExecuteSqlCommand(String sql) {
    	// A null from the parent formatting is returned as is and never classified.
    	String msql = super.formatExecuteSqlCommand(sql);
    	if(msql==null) return null;
    	SqlAnalysis san = SqlAnalysis.getInstance();
        // The checks run in this order and the first match wins, so a statement matching two kinds
        // only gets the earlier handler.
        if(san.isCreateTable(msql)){
            return this.formatCreateTable(msql);
        }else if(san.isDropTable(msql)){
            return this.fromatDropTable(msql);
        }else if(san.isCreateIndex(msql)){
            return this.formatCreateIndex(msql);
        }else if(san.isDropIndex(msql)){
            return this.formatDropIndex(msql);
        }else if(san.isDropSequence(msql)){
            return null;
        }else if(san.isCreateSequence(msql)){
            return  null;
        }else if(san.isTrigger(msql)){
            return this.formatTrigger(msql);
        }else if(san.isProcedure(msql)){
            return this.formatProcedure(msql);
        }else if(san.isPackage(msql)){
           return null;
        }else if(san.isInsert(msql)){
            return this.formatInsert(msql);
        }else if(san.isCall(msql)){
            return this.formatCall(msql);
        }else if(san.isAlterTable(msql)){
        	return this.formatAlterTable(msql);
        }
        return msql;
    }

    /**
     * The table name is the third whitespace-separated token, so "DROP TABLE orders" becomes an
     * INFORMATION_SCHEMA existence check followed by "Drop Table orders". Returns null when TABLE
     * is not found after the start or fewer than three tokens exist.
     */
    protected String fromatDropTable(String sql){
    	int idx = StrUtil.indexOf(sql, "(?i)\\s+TABLE\\s+");
    	if(idx>0){
    		String[] parts = sql.split("\\s+|\\r|\\n");
    		if(parts.length>2){
    			StringBuilder sb = new StringBuilder();
    			sb.append("IF EXISTS(SELECT 1 FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_TYPE='BASE TABLE'");
    			sb.append("AND upper(TABLE_NAME)=upper('").append(parts[2]).append("'))\r\n");
    			sb.append(" Drop Table ").append(parts[2]);
    			return sb.toString();
    		}
    	}
    	return null;
    }
	/**
	 * Fetches a fresh DbColumn on every call and, as a side effect, refreshes suffix.
	 */
	private String[] getColumns(){
		DbColumn dc = DBFactory.getDbColumn("MSSQLSERVER");
		suffix = dc.getSuffix();
		return dc.getKeys();
	}
    protected String formatCreateTable(String sql){
    	// The whole statement is uppercased so the uppercase patterns below match, and this
    	// includes any quoted default values.
    	sql = sql.toUpperCase();
    	String[] columns = getColumns();
        for(int i=0;i<columns.length;i++){
            // For a key name K, the three patterns cover K after whitespace, a comma or an opening
            // parenthesis, and always followed by whitespace; " K " becomes " K" + suffix + " ".
            sql= sql.replaceAll("\\s+" + columns[i] + "\\s+", " " + columns[i] + suffix +" ");
            sql= sql.replaceAll("\\," + columns[i] + "\\s+", "," + columns[i] + suffix + " ");
            sql= sql.replaceAll("\\(" + columns[i]  + "\\s+", "(" + columns[i] + suffix  + " ");
        }
        int fcs = sql.indexOf('(');
        int fce = sql.indexOf(',',fcs);
        // NUMBER(10,2) holds a comma of its own, so the first column then ends at the first ','
        // after its ')'.
        int fp = sql.indexOf('(',fcs+1);
        if(fp>fcs && fp<fce) fce = sql.indexOf(',',sql.indexOf(')',fp));
        if(fcs>0 && fce>fcs){
            // For "CREATE TABLE T(ID NUMBER(10,2), NAME ...)", firstCol is "ID NUMBER(10,2)". With
            // no comma after the first column, fce is -1 and nothing is rewritten.
            String firstCol = sql.substring(fcs+1, fce);
            int idx = firstCol.indexOf("NUMBER");
            if (idx<0) idx = firstCol.indexOf("INTEGER");

            // idx must be above 0, so the type word follows the column name. The whole
            // first-column definition is then replaced by its name plus BIGINT IDENTITY(1, 1)
            // PRIMARY KEY, which drops its original type and constraints.
            if (idx>0){
                String[] ss = firstCol.trim().split("\\s+|\\r|\\n");
                StringBuilder sb = new StringBuilder(ss[0]);
                sb.append(" BIGINT IDENTITY(1, 1) PRIMARY KEY ");
                StringBuilder msql = new StringBuilder(sql);
                sql = msql.replace(fcs + 1, fce, sb.toString()).toString();
            }
        }
        sql = sql.replaceAll("\\s+VARCHAR2\\s*\\(" , " NVARCHAR(");
        // NUMBER(1) must become BIT before the general NUMBER( rule runs, or it would end up as
        // NUMERIC(1).
        sql = sql.replaceAll("\\s+NUMBER\\s*\\(\\s*1\\s*\\)" , " BIT ");
        sql = sql.replaceAll("\\s+CLOB\\s*" ,         " NVARCHAR(MAX) ");
        sql = sql.replaceAll("\\s+BLOB\\s*" ,      " IMAGE ");
        sql = sql.replaceAll("\\s+NUMBER\\s*\\(" , " NUMERIC(");
        // \b stops this from rewriting words that merely begin with DATE.
        sql = sql.replaceAll("\\s+DATE\\b\\s*" , " DATETIME ");
        sql = sql.replaceAll("\\s+DEFAULT\\s+SYSDATE" , " DEFAULT getdate()");

        //ROWSTAMP 列的类型改为 TIMESTAMP
        StringBuilder sb = new StringBuilder(sql);
        int idx = sb.indexOf("ROWSTAMP");
        // Accepts only a ROWSTAMP whose previous character is '/' or lower, such as a space, comma
        // or '('. Occurrences that end a longer identifier are skipped, and when none is found idx
        // becomes -1 and no edit happens.
        while(idx>1){
            char c = sb.charAt(idx-1);
            if(c<='/') break;
            idx = sql.indexOf("ROWSTAMP", idx + 8);
        }
        int pos = sql.indexOf(')',idx);
        if(idx>1 && pos>idx){
            // Everything from the end of ROWSTAMP through the next ')' is swapped for "
            // TIMESTAMP", so "ROWSTAMP NUMBER(10)" becomes "ROWSTAMP TIMESTAMP".
            sb.delete(idx + 8, pos + 1);
            sb.insert(idx + 8, " TIMESTAMP");
        }
        return sb.toString();
    }

    protected String formatTrigger(String sql){
        // Only an uppercased copy is tested, so a kept trigger is returned in its original case.
        String msql = sql.toUpperCase();
        if(msql.indexOf(" FROM DUAL")>0){
            //去除sequence
            return null;
        }
        return sql;
    }

    protected String formatCreateIndex(String sql){
        int idx = sql.indexOf("(");
        if(idx>0){
            StringBuilder sb = new StringBuilder();
            sb.append(sql.subSequence(0, idx+1));
            // Splitting "(A, B)" gives "", "A", "", "B", because Java drops trailing empty tokens.
            // The empty tokens are skipped below, so the result is "(A,B)" with key names
            // suffixed.
            String[] cs = sql.substring(idx).split("\\s+|\\r|\\n|,|\\(|\\)");
            String[] columns = getColumns();
            for(int j=0;j<cs.length;j++){
                if ("".equals(cs[j].trim())) continue;
                boolean find = false;
                for(int i=0;i<columns.length;i++){
                    if(cs[j].trim().equalsIgnoreCase(columns[i])){
                        sb.append(columns[i]).append(suffix);
                        find = true;
                    }
                }
                if(!find) sb.append(cs[j]);
                // An empty token hits continue before this line, so skipped tokens never add extra
                // commas.
                if(j< cs.length -1) sb.append(",");
            }
            sb.append(")");
            return sb.toString();
        }
        return sql;
    }
    protected String formatDropIndex(String sql){

        // "DROP INDEX T_IX1" gives parts[2] = "T_IX1". The table name is taken as the text before
        // the last '_', "T", which yields "... Drop Index T_IX1 ON T". Returns null with fewer
        // than three tokens or no underscore past the first character.
        String[] parts = sql.trim().split("\\s+|\\r|\\n");
        if(parts.length>=3){
            StringBuilder sb = new StringBuilder();
            sb.append("IF  EXISTS (SELECT name FROM sys.indexes WHERE name =N'");
            sb.append(parts[2].trim()).append("')  ");
            sb.append("Drop Index ").append(parts[2]);

            int idx = parts[2].lastIndexOf('_');
            if(idx>0){
                String tbn = parts[2].substring(0, idx).trim();
                sb.append(" ON ").append(tbn);
                return sb.toString();
            }
        }
        return null;
    }
    protected String formatInsert(String sql){
    	String msql = sql.toUpperCase();
        int idx = msql.indexOf(" MAXATTRIBUTE ");
        String[] columns = getColumns();
        // With MAXATTRIBUTE, key names are suffixed only as whole quoted literals. With
        // MAXSEQUENCE, the plain replaceAll also hits them inside longer words.
        if(idx>0){
            for(int i=0;i<columns.length;i++){
                sql = sql.replaceAll("'" + columns[i] + "'", "'" + columns[i] + suffix + "'");
            }
        }else{
            idx = msql.indexOf(" MAXSEQUENCE ");
            if(idx>0){
                for(int i=0;i<columns.length;i++){
                    sql = sql.replaceAll(columns[i] , columns[i] + suffix );
                }
            }
        }
        StringBuilder sb = new StringBuilder();
        // A sequence call such as SEQ.NEXTVAL triggers a rebuild of the statement without the
        // columns that call supplies.
        idx = StrUtil.indexOf(sql,"(?i)\\S.NEXTVAL");
        if(idx>0){
        	idx = sql.indexOf('(');
        	sb.append(sql.substring(0, idx + 1));
        	int vdx = sql.indexOf(')', idx);
        	if(idx >0 && vdx>idx){
        		// A SELECT...FROM after the column list marks INSERT ... SELECT, and from stays
        		// negative for the VALUES form.
        		int from = StrUtil.indexOf(sql, "(?i)select\\s+(.|\\n)+from", vdx);
        		String[] ins = SqlParserUtil.getColumnsOfInsert(sql);
        		String[] vals = SqlParserUtil.getValues(sql);
        		// Columns and values are paired by position. If the counts differ or are zero, the
        		// statement is logged and returned unchanged.
        		if(ins.length==vals.length && ins.length>0){
        			StringBuilder ib=new StringBuilder();
        			StringBuilder vb=new StringBuilder();
        			if(from<0) vb.append(" values(");
        			else{
        				// The first 't' after from ends the SELECT keyword, so the text between
        				// the column list's ')' and there keeps the original spelling of SELECT.
        				int y = StrUtil.indexOf(sql,"(?i)t",from);
        				String ts = sql.substring(0,y+1);
        				y=ts.lastIndexOf(')');
        				if(y>0) vb.append(ts.substring(y+1)).append(" ");
        				else vb.append(" Select ");
        			}
        			for(int i=0;i<ins.length;i++){
        				// Each pair whose value uses NEXTVAL is left out of both lists.
        				if(StrUtil.indexOf(vals[i],"(?i)\\S.NEXTVAL")<0){
        					ib.append(ins[i].trim()).append(",");
        					vb.append(vals[i].trim()).append(",");                        		
        				}
        			}
        			StrUtil.deleteLastChar(ib);
        			StrUtil.deleteLastChar(vb);
        			sb.append(ib).append(") ");
        			sb.append(vb);
        			if(from>0) {
        				// The rest of the statement from its FROM onward is copied unchanged after
        				// the kept select expressions.
        				from = StrUtil.indexOf(sql,"(?i)\\s+from\\s+",from);
        				sb.append(sql.substring(from));
        			}else sb.append(")");
        		}else{
        			LOG.warn(sql+"\r\n解析之后:\r\n"+sb.toString());
        			sb.delete(0, sb.length());
        			sb.append(sql);
        		}        			
        	}
            
        }else sb.append(sql);
        
        msql = sb.toString();
        idx = StrUtil.indexOf(msql,"(?i)\\s*VALUES\\s*\\(");
        int pos=0;
        if(idx>0){
         // Only SYSDATE preceded by whitespace, a comma or '(' is replaced. Writing from pos+1 to
         // pos+8 skips that preceding character and covers the seven letters of SYSDATE, and msql
         // is rebuilt so positions stay aligned.
         for(pos =StrUtil.indexOf(msql,"(?i)(\\s|\\,|\\()SYSDATE(\\s+||\\))",idx);
        		pos>0;
        		pos = StrUtil.indexOf(msql,"(?i)(\\s|\\,|\\()SYSDATE(\\s+||\\))", pos)){
        	sb.replace(pos+1, pos+8, "getdate()");
            msql = sb.toString().toUpperCase();
        }
        }         

        

        // Each empty literal between delimiters becomes NULL, so "(1,'',2)" turns into
        // "(1,NULL,2)". pos lands on the closing quote, and the next search restarts a few
        // characters before it.
        for(idx =StrUtil.indexOf(sb.toString(),"(\\,|\\()\\s*''\\s*(\\,|\\))");
        	idx>0;
        	idx = StrUtil.indexOf(sb.toString(),"(\\,|\\()\\s*''\\s*(\\,|\\))",pos-3)){
        	pos = StrUtil.indexOf(sb.toString(),"'\\s*(\\,|\\))",idx);
            if(pos>idx){
            	sb.replace(idx+1, pos+1, "NULL");
            }
        }
        return sb.toString();
    }

    /**
     * 去除字符串尾部的GO关键字
     */
    public String formatProcedure(String msql){
        StringBuilder sb = new StringBuilder(msql.trim());
        int len = sb.length();
        Pattern s1 = Pattern.compile("\\S");
        Pattern s2 = Pattern.compile("\\s");
        // GO is removed only when whitespace precedes it, so "ALGO" is kept. Trailing whitespace
        // is trimmed after each removal, which lets repeated GO lines all be stripped, in any
        // case.
        while(len>3 && sb.toString().toUpperCase().endsWith("GO")){
            char c = sb.charAt(len-3);
            if(s1.matcher(String.valueOf(c)).matches())
            	break;
            sb.delete(len-2, len);
            len=len-2;
            while(len>1 && s2.matcher(String.valueOf(sb.charAt(len-1))).matches()){
            	sb.delete(len-1, len);
                len--;
            }
        }
        return sb.toString();
    }
    
    /**
     * "call PAK_TOOL.ADD_COL('T','C','VARCHAR2(20)')" becomes "exec PAK_TOOL_ADD_COL
     * 'T','C','NVARCHAR(20)' ". Only the first '(' and the last ')' are blanked, and the 'DATE'
     * mapping is case-sensitive.
     */
    public String formatCall(String msql){
        if(msql==null) return msql;
        msql = msql.replaceAll("(?i) PAK_TOOL."," PAK_TOOL_");
        msql = msql.replaceAll("(?i)'VARCHAR2\\s*\\(","'NVARCHAR(");
        msql = msql.replaceAll("(?i)'NUMBER\\s*\\(\\s*1\\s*\\)'","'BIT'");
        msql = msql.replaceAll("(?i)'CLOB'","'NVARCHAR(MAX)'");
        msql = msql.replaceAll("(?i)'BLOB'","'IMAGE'");
        msql = msql.replaceAll("(?i)'NUMBER\\s*\\(","'NUMERIC(");
        msql = msql.replaceAll("'DATE'","'DATETIME'");                  
        StringBuilder sb = new StringBuilder(msql);
        int pos = sb.indexOf("(");
        if(pos>0){
            sb.replace(pos, pos+1, " ");
            pos = sb.lastIndexOf(")");
            if(pos>0) sb.replace(pos, pos+1, " ");
        }
        
        pos = StrUtil.indexOf(sb.toString(), "(?i)call\\s+");
        if(pos>=0){
        	sb.replace(pos, pos+4, "exec");
        }        
        return sb.toString();
    }

	@Override
	public boolean isSkipLine(String line) {
		if(super.isSkipLine(line)) return true;
		// Matches GO at the line start followed by a word boundary, case-insensitively, so "go 5"
		// is skipped but "GOTO" is not.
		return line.matches("(?i)go\\b.*");
	}

	/**
	 * Unlike formatCreateTable, this keeps the original case, suffixes key names only between
	 * whitespace, maps VARCHAR2 to VARCHAR and CLOB to TEXT, and leaves BLOB as is.
	 */
	public String formatAlterTable(String msql) {
		String sql = msql;
    	String[] columns = getColumns();
        for(int i=0;i<columns.length;i++){
            sql= sql.replaceAll("(?i)\\s+" + columns[i] + "\\s+", " " + columns[i] + suffix +" ");
        }
        sql = sql.replaceAll("(?i)\\s+VARCHAR2\\s*\\(" , " VARCHAR(");
        sql = sql.replaceAll("(?i)\\s+NUMBER\\s*\\(\\s*1\\s*\\)" , " BIT ");
        sql = sql.replaceAll("(?i)\\s+CLOB\\s*" ,         " TEXT ");
        sql = sql.replaceAll("(?i)\\s+NUMBER\\s*\\(" , " NUMERIC(");
        sql = sql.replaceAll("(?i)\\s+DATE\\b\\s*" , " DATETIME ");
        sql = sql.replaceAll("(?i)\\s+DEFAULT\\s+SYSDATE" , " DEFAULT getdate()");
        return sql;
	}

	@Override
	public boolean isBlockEnd(String line) {
		if(super.isBlockEnd(line)) return true;
		// A line equal to GO, ignoring case and surrounding blanks, ends a block, and if the check
		// throws, the line also counts as a block end.
		try{
			return line.trim().equalsIgnoreCase("GO");
		}catch(Exception e){
			return true;
		}
	}
}
