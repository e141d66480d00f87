/*
 * Runs a stored procedure through JDBC's {call ...} syntax on a connection from JxDataSourceUtil.
 * Each list element is bound as a positional parameter, the work is committed, and the statement
 * and connection are closed whether or not the call fails.
 */
package com.dallera.sql.oracle;

import com.dallera.db.util.JxDataSourceUtil;
import com.dallera.jbo.util.JxException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SqlExecImpl extends com.dallera.sql.SqlExecImpl{
	private static Logger LOG = LoggerFactory.getLogger(SqlExecImpl.class);
	@Override
	public void execProcedure(String procedureName, List<Object> params) throws JxException{
		Connection conn = JxDataSourceUtil.getConnection(null);
		// If no connection is returned, nothing runs and no error is raised.
		if(null != conn){
			// Two params give '{call NAME(?, ?)}'; an empty list gives '{call NAME}' with no
			// parentheses.
			StringBuilder sb = new StringBuilder();
			sb.append("{call ").append(procedureName);
			int paramSize = params.size();
			if(paramSize > 0)
				sb.append("(");
			for(int i=0; i<paramSize; i++) {
				sb.append("?");
				if(i< paramSize-1)
					sb.append(", ");
			}
			if(paramSize > 0)
				sb.append(")");
			sb.append("}");

			CallableStatement cst = null;
			try{
				cst = conn.prepareCall(sb.toString());
				for(int j=0; j<paramSize; j++)
					cst.setObject(j+1, params.get(j));
	            cst.execute();
	            // The connection's autocommit is off, so the call's work is committed here.
	            conn.commit();
			}catch(Exception e){
				// The failure is logged with its stack trace, then rethrown as a JxException
				// carrying only the message.
				LOG.error(e.getMessage(), e);
				throw new JxException(e.getMessage());
			}finally{
				// Errors while closing are printed and not rethrown, so they never replace the
				// call's outcome.
				try{
					if(null != cst)
						cst.close();
				  	conn.close();
				 }catch(Exception ex){
					 ex.printStackTrace();
				 }				
			}
		}
	}
}
