package com.dallera.osgi.console.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dallera.OsgiTestSupport;
import com.dallera.db.util.JxDataSourceUtil;
import com.dallera.jbo.util.JboUtil;
import com.dallera.osgi.console.common.action.UploadAction;
import com.dallera.osgi.framework.app.osgi.OsgiconfigSetIFace;
import com.dallera.sql.SqlScriptRunner;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.Bundle;

/**
 * The console bundle (target/classes) started in Felix, its tables made by its own SQL install.
 */
public class ConsoleUtilTest {
	private static Bundle console;
	private static String installMessage;

	@BeforeClass
	public static void startConsole() throws Exception {
		console = OsgiTestSupport.install(new File("target/classes"));
		console.start();
		sql("DROP TABLE IF EXISTS OSGICONFIG, JXINSTALLLOG");
		installMessage = new SqlScriptRunner().runScript(console, null);
	}

	@Test
	public void sqlInstallCreatesTablesAndLogsEachFile() throws Exception {
		assertTrue(installMessage, installMessage.startsWith("Success"));
		assertEquals("com.dallera.osgi.console 1.0.0 1", sql("SELECT CONCAT_WS(' ', SYMBOLICNAME, BNDVERSION, USERID, COUNT(*)) FROM JXINSTALLLOG"));
	}

	@Test
	public void cofingdbSavesOneRowPerBundleAndIsForbidReadsIt() throws Exception {
		System.setProperty("jx.homepage", "http://here/");
		Bundle plain = OsgiTestSupport.install("plain");
		assertFalse(forbid(plain));
		assertTrue(ConsoleUtil.cofingdb(plain, true));
		assertTrue(forbid(plain));
		assertTrue(ConsoleUtil.cofingdb(plain, false));
		assertFalse(forbid(plain));
		assertEquals("Plain 1.0.0 0 http://here/ 1", sql("SELECT CONCAT_WS(' ', NAME, VERSION, FORBID+0, MEMO, COUNT(*)) FROM OSGICONFIG WHERE SYMBOLICNAME='plain.bundle'"));
		ConsoleUtil.cofingdb(plain, true);
		System.setProperty("jx.deploy", "true");
		try {
			assertTrue(forbid(plain));
			System.setProperty("jx.homepage", "http://elsewhere/");
			assertFalse(forbid(plain));
		} finally {
			System.clearProperty("jx.deploy");
		}
		assertFalse(forbid(null));
		sql("RENAME TABLE OSGICONFIG TO OSGICONFIG_OFF");
		try {
			assertFalse(ConsoleUtil.cofingdb(plain, true));
		} finally {
			sql("RENAME TABLE OSGICONFIG_OFF TO OSGICONFIG");
		}
	}

	@Test
	public void actionsShowTheConsoleLanguage() {
		UploadAction upload = new UploadAction();
		upload.execute();
		assertEquals("Upload failed: not found file.", upload.getMessage());
	}

	private static boolean forbid(Bundle bundle) throws Exception {
		return ((OsgiconfigSetIFace) JboUtil.getJboSet("OSGICONFIG")).isForbid(bundle);
	}

	/** The first column of the first row, null when there is none */
	private static String sql(String query) throws SQLException {
		try (Connection conn = JxDataSourceUtil.getConnection(null); Statement statement = conn.createStatement()) {
			if (!statement.execute(query)) return null;
			ResultSet rs = statement.getResultSet();
			return rs.next() ? rs.getString(1) : null;
		}
	}
}
