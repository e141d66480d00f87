package com.dallera.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dallera.db.util.JxDataSourceUtil;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;

public class SqlExecImplTest {

	@Test
	public void executeSkipsCommentsAndQueriesRunsBlocksAndGoesOnAfterAFailure() throws Exception {
		// A MISSING_ table would show in the errors if its line ran
		String script = "-- a comment, then a query\nselect * from MISSING_SELECT;\nset MISSING_SET = 1;\ndrop table if exists T_EXEC;\n"
				+ "create table T_EXEC (ID int);\n/* insert into MISSING_COMMENT values (1);\n*/\ninsert into T_EXEC\n values (1);\n"
				+ "commit MISSING_COMMIT;\ninsert into MISSING_EXEC values (1);\n"
				+ "begin not atomic\n insert into T_EXEC values (2);\n insert into T_EXEC values (3);\nend;\n/\ninsert into T_EXEC values (4);";
		SqlExecImpl exec = new SqlExecImpl();
		try (Connection conn = JxDataSourceUtil.getConnection(null)) {
			exec.execute(conn, new StringReader(script));
			ResultSet rs = conn.createStatement().executeQuery("select group_concat(ID order by ID) from T_EXEC");
			rs.next();
			assertEquals("1,2,3,4", rs.getString(1));
		}
		String errors = exec.getErrmsg().toString();
		assertTrue(errors, errors.contains("MISSING_EXEC"));
		assertFalse(errors, errors.matches("(?s).*MISSING_(SELECT|SET|COMMENT|COMMIT).*"));
	}
}
