package com.dallera.sql.mysql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SqlExecImplTest {

	@Test
	public void convertsOracleStatementsToMysql() {
		SqlExecImpl exec = new SqlExecImpl();
		assertEquals("CREATE TABLE T_A (ID BIGINT AUTO_INCREMENT PRIMARY KEY , NAME VARCHAR(40), FLAG BIT , MEMO TEXT , PIC BLOB, QTY NUMERIC(10,2),"
				+ " ORDER_ VARCHAR(10), BORN DATETIME DEFAULT NOW(), ROWSTAMP TIMESTAMP)",
				exec.formatExecuteSqlCommand("create table T_A (ID NUMBER(19) NOT NULL, NAME VARCHAR2(40), FLAG NUMBER(1), MEMO CLOB, PIC BLOB,"
						+ " QTY NUMBER(10,2), ORDER VARCHAR2(10), BORN DATE DEFAULT SYSDATE, ROWSTAMP NUMBER(19));"));
		assertEquals("CREATE TABLE T_B (NAME VARCHAR(40), RANK_ NUMERIC(10))", exec.formatExecuteSqlCommand("create table T_B (NAME VARCHAR2(40),\n RANK NUMBER(10))"));
		assertEquals("CREATE TABLE T_C (ID BIGINT AUTO_INCREMENT PRIMARY KEY , DATEFROM DATETIME )",
				exec.formatExecuteSqlCommand("create table T_C (ID NUMBER(10,2) NOT NULL, DATEFROM DATE)"));
		assertEquals("Drop Table IF EXISTS T_A cascade", exec.formatExecuteSqlCommand("drop table t_a;"));
		assertEquals("create index T_A_NAME on T_A (NAME,ORDER_)", exec.formatExecuteSqlCommand("create index T_A_NAME on T_A (NAME, ORDER);"));
		assertEquals("Drop Index T_A_NAME ON T_A", exec.formatExecuteSqlCommand("drop index T_A_NAME;"));
		assertEquals("insert into T_A (ID, NAME, BORN) values (NULL, '', Now())", exec.formatExecuteSqlCommand("insert into T_A (ID, NAME, BORN) values (SEQ_A.NEXTVAL, '', SYSDATE);"));
		assertEquals("insert into T_A (BORN, DUE) values (Now(),  Now())", exec.formatExecuteSqlCommand("insert into T_A (BORN, DUE) values (SYSDATE,  SYSDATE)"));
		assertEquals("call PAK_TOOL_ADD_COLUMN('T_A', 'FLAG', 'NUMERIC(10)')", exec.formatExecuteSqlCommand("call PAK_TOOL.ADD_COLUMN('T_A', 'FLAG', 'NUMBER(10)');"));
		assertEquals("alter table T_A add RANK_ BIT ", exec.formatExecuteSqlCommand("alter table T_A add RANK NUMBER(1)"));
		assertEquals("alter table T_A add DATEFROM DATETIME ", exec.formatExecuteSqlCommand("alter table T_A add DATEFROM DATE"));
		assertNull(exec.formatExecuteSqlCommand("create sequence SEQ_A;"));
		assertNull(exec.formatExecuteSqlCommand("drop sequence SEQ_A;"));
		assertNull(exec.formatExecuteSqlCommand("create trigger TR_A before insert on T_A for each row begin\nselect SEQ_A.NEXTVAL into :new.ID from dual;\nend;\n/"));
		assertEquals("create procedure P_A() begin\nselect 1;\nend;", exec.formatExecuteSqlCommand("create procedure P_A() begin\nselect 1;\nend;\n/"));
	}
}
