package com.dallera.sql.oracle;

import static org.junit.Assert.assertEquals;

import com.dallera.db.util.JxDataSourceUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;

import org.junit.Test;

public class SqlExecImplTest {

	@Test
	public void execProcedureCallsTheProcedureWithItsParameters() throws Exception {
		try (Connection conn = JxDataSourceUtil.getConnection(null); Statement st = conn.createStatement()) {
			st.execute("create or replace table T_PROC (ID int, NAME varchar(20))");
			st.execute("create or replace procedure P_PROC(IN P_ID int, IN P_NAME varchar(20)) begin insert into T_PROC values (P_ID, P_NAME); end");
			new SqlExecImpl().execProcedure("P_PROC", Arrays.<Object> asList(7, "seven"));
			ResultSet rs = st.executeQuery("select concat(ID, NAME) from T_PROC");
			rs.next();
			assertEquals("7seven", rs.getString(1));
		}
	}
}
