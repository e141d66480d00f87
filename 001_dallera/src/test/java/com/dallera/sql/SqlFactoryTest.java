package com.dallera.sql;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

public class SqlFactoryTest {

	@After
	public void reset() {
		SqlFactory.setSqlImpl("");
		SqlFactory.setDbType(null);
	}

	@Test
	public void picksTheExecutorOfTheDatabaseType() {
		reset();
		assertEquals(com.dallera.sql.mysql.SqlExecImpl.class, SqlFactory.getSqlExec().getClass());
		String[][] types = { { "MSSQLSERVER", "mssqlserver" }, { "DB2", "oracle" } };
		for (String[] type : types) {
			reset();
			SqlFactory.setDbType(type[0]);
			assertEquals("com.dallera.sql." + type[1] + ".SqlExecImpl", SqlFactory.getSqlExec().getClass().getName());
		}
	}
}
