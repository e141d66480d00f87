package com.dallera.sql.mssqlserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SqlExecImplTest {

	@Test
	public void convertsOracleStatementsToSqlServer() {
		SqlExecImpl exec = new SqlExecImpl();
		assertEquals("CREATE TABLE T_A (ID BIGINT IDENTITY(1, 1) PRIMARY KEY , NAME NVARCHAR(40), FLAG BIT , MEMO NVARCHAR(MAX) , PIC IMAGE , QTY NUMERIC(10,2),"
				+ " FILE_ NVARCHAR(10), BORN DATETIME DEFAULT getdate(), ROWSTAMP TIMESTAMP)",
				exec.formatExecuteSqlCommand("create table T_A (ID NUMBER(19) NOT NULL, NAME VARCHAR2(40), FLAG NUMBER(1), MEMO CLOB, PIC BLOB,"
						+ " QTY NUMBER(10,2), FILE VARCHAR2(10), BORN DATE DEFAULT SYSDATE, ROWSTAMP NUMBER(19));"));
		assertEquals("CREATE TABLE T_C (ID BIGINT IDENTITY(1, 1) PRIMARY KEY , DATEFROM DATETIME )",
				exec.formatExecuteSqlCommand("create table T_C (ID NUMBER(10,2) NOT NULL, DATEFROM DATE)"));
		assertEquals("IF EXISTS(SELECT 1 FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_TYPE='BASE TABLE'AND upper(TABLE_NAME)=upper('t_a'))\r\n Drop Table t_a",
				exec.formatExecuteSqlCommand("drop table t_a;"));
		assertEquals("create index T_A_NAME on T_A (NAME,ORDER_)", exec.formatExecuteSqlCommand("create index T_A_NAME on T_A (NAME, ORDER);"));
		assertEquals("IF  EXISTS (SELECT name FROM sys.indexes WHERE name =N'T_A_NAME')  Drop Index T_A_NAME ON T_A", exec.formatExecuteSqlCommand("drop index T_A_NAME;"));
		assertEquals("insert into T_A (NAME,BORN)  values(NULL,getdate())", exec.formatExecuteSqlCommand("insert into T_A (ID, NAME, BORN) values (SEQ_A.NEXTVAL, '', SYSDATE);"));
		assertEquals("insert into T_A (NAME)  select NAME from T_B", exec.formatExecuteSqlCommand("insert into T_A (ID, NAME) select SEQ_A.NEXTVAL, NAME from T_B"));
		assertEquals("insert into T_A (BORN, DUE) values (getdate(),  getdate())", exec.formatExecuteSqlCommand("insert into T_A (BORN, DUE) values (SYSDATE,  SYSDATE)"));
		assertEquals("exec PAK_TOOL_ADD_COLUMN 'T_A', 'FLAG', 'BIT' ", exec.formatExecuteSqlCommand("call PAK_TOOL.ADD_COLUMN('T_A', 'FLAG', 'NUMBER(1)');"));
		assertEquals("alter table T_A add GROUP_ BIT ", exec.formatExecuteSqlCommand("alter table T_A add GROUP NUMBER(1)"));
		assertEquals("alter table T_A add DATEFROM DATETIME ", exec.formatExecuteSqlCommand("alter table T_A add DATEFROM DATE"));
		assertNull(exec.formatExecuteSqlCommand("create sequence SEQ_A;"));
		assertNull(exec.formatExecuteSqlCommand("drop sequence SEQ_A;"));
		assertNull(exec.formatExecuteSqlCommand("create trigger TR_A before insert on T_A for each row begin\nselect SEQ_A.NEXTVAL into :new.ID from dual;\nend;\n/"));
		assertEquals("create procedure P_A as\nselect 1", exec.formatExecuteSqlCommand("create procedure P_A as\nselect 1\nGO\nGO"));
		assertTrue(exec.isSkipLine("go"));
		assertFalse(exec.isSkipLine("goods varchar2(10),"));
	}
}
