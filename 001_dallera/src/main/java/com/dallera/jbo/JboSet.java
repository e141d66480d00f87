/*
 * Reads and writes the rows of one table over JDBC. query builds a SELECT from the name and the
 * query info, loads each result row into a new Jbo and closes its connection. add and setJbo put
 * rows into the list that commit walks, inserting new rows and updating changed ones on one
 * connection before committing once. setName must be called first, since every statement and the
 * key column are built from the name.
 */
package com.dallera.jbo;

import com.dallera.db.util.JxDataSourceUtil;
import com.dallera.jbo.util.DataQueryInfo;
import com.dallera.jbo.util.JxException;
import com.dallera.util.StrUtil;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * 业务对象集合: the rows of the table named by the set's name, upper-cased.
 */
public class JboSet implements JboSetIFace, Serializable {

	private static final long serialVersionUID = 7024437218632290427L;
	private String name;
	private final DataQueryInfo queryInfo = new DataQueryInfo();
	/** The rows to commit: added ones and those handed over by setJbo */
	private final List<JboIFace> jbos = new ArrayList<JboIFace>();
	/**
	 * The row last made or handed over; after query it is the last row read.
	 */
	protected JboIFace currentJbo;

	public void setName(String name) {
		this.name = name == null ? null : name.toUpperCase();
	}

	/**
	 * @return the key column: the name followed by ID
	 */
	public String getUidName() {
		// For a set named USERS this gives USERSID; insert leaves that column out and reads the
		// generated key into it, and update finds the row by it.
		return name + "ID";
	}

	/**
	 * @return a new row of this set, made the current one
	 */
	protected JboIFace getJboInstance() throws JxException {
		currentJbo = new Jbo(this);
		return currentJbo;
	}

	@Override
	public DataQueryInfo getQueryInfo() {
		return queryInfo;
	}

	@Override
	public List<JboIFace> query() throws JxException {
		StringBuilder sql = new StringBuilder("SELECT * FROM ").append(name);
		if (!StrUtil.isNull(queryInfo.getWhereCause())) sql.append(" WHERE ").append(queryInfo.getWhereCause());
		Connection conn = connect();
		try (PreparedStatement ps = conn.prepareStatement(sql.toString())) {
			Object[] params = queryInfo.getWhereParams();
			// Parameters bind in array order to the ? marks of the where clause, numbered from 1;
			// a null array binds none.
			for (int i = 0; params != null && i < params.length; i++) ps.setObject(i + 1, params[i]);
			List<JboIFace> list = new ArrayList<JboIFace>();
			try (ResultSet rs = ps.executeQuery()) {
				ResultSetMetaData md = rs.getMetaData();
				while (rs.next()) {
					Jbo jbo = (Jbo) getJboInstance();
					// Labels are upper-cased so getObject, which upper-cases its argument, finds
					// each column whatever case the driver reports; rows read here are not in the
					// commit list unless handed to setJbo.
					for (int i = 1; i <= md.getColumnCount(); i++) jbo.data.put(md.getColumnLabel(i).toUpperCase(), rs.getObject(i));
					list.add(jbo);
				}
			}
			return list;
		} catch (SQLException e) {
			throw new JxException(e.getMessage());
		} finally {
			JxDataSourceUtil.close(conn);
		}
	}

	@Override
	public JboIFace add() throws JxException {
		Jbo jbo = (Jbo) getJboInstance();
		jbo.toBeAdded = true;
		jbos.add(jbo);
		return jbo;
	}

	/**
	 * Makes a row, also one found through another set, this set's current row, to be saved by
	 * its commit.
	 */
	public void setJbo(JboIFace jbo) {
		currentJbo = jbo;
		// A row already listed is not added again, so commit writes it once.
		if (!jbos.contains(jbo)) jbos.add(jbo);
	}

	/**
	 * Inserts the new rows, the key left to the database, and updates the changed ones by key.
	 */
	@Override
	public boolean commit() throws JxException {
		Connection conn = connect();
		try {
			for (JboIFace row : jbos) {
				Jbo jbo = (Jbo) row;
				// A new row is inserted whatever it holds; an old row with no set columns is
				// skipped.
				if (jbo.toBeAdded) insert(conn, jbo);
				else if (!jbo.changed.isEmpty()) update(conn, jbo);
			}
			// Flags are cleared only after the commit succeeds, so after a failure the next commit
			// writes the same rows again.
			conn.commit();
			for (JboIFace row : jbos) {
				((Jbo) row).toBeAdded = false;
				((Jbo) row).changed.clear();
			}
			return true;
		} catch (SQLException e) {
			try {
				// Undoes the statements of this commit already run, so a failure leaves none of
				// its rows written.
				conn.rollback();
			} catch (SQLException ignore) {
				// the original error is the one reported
			}
			throw new JxException(e.getMessage());
		} finally {
			JxDataSourceUtil.close(conn);
		}
	}

	private void insert(Connection conn, Jbo jbo) throws SQLException {
		// Columns come in the order they were first set, since changed is a LinkedHashSet.
		List<String> columns = new ArrayList<String>(jbo.changed);
		// The key column is dropped even when it was set, so the database assigns it.
		columns.remove(getUidName());
		StringBuilder sql = new StringBuilder("INSERT INTO ").append(name).append(" (").append(String.join(",", columns)).append(") VALUES (");
		for (int i = 0; i < columns.size(); i++) sql.append(i == 0 ? "?" : ",?");
		try (PreparedStatement ps = conn.prepareStatement(sql.append(")").toString(), Statement.RETURN_GENERATED_KEYS)) {
			for (int i = 0; i < columns.size(); i++) ps.setObject(i + 1, jbo.data.get(columns.get(i)));
			ps.executeUpdate();
			try (ResultSet keys = ps.getGeneratedKeys()) {
				// The first generated key is stored under the key column, so a later update of
				// this row can find it.
				if (keys.next()) jbo.data.put(getUidName(), keys.getObject(1));
			}
		}
	}

	private void update(Connection conn, Jbo jbo) throws SQLException {
		List<String> columns = new ArrayList<String>(jbo.changed);
		StringBuilder sql = new StringBuilder("UPDATE ").append(name).append(" SET ");
		for (int i = 0; i < columns.size(); i++) sql.append(i == 0 ? "" : ",").append(columns.get(i)).append("=?");
		try (PreparedStatement ps = conn.prepareStatement(sql.append(" WHERE ").append(getUidName()).append("=?").toString())) {
			for (int i = 0; i < columns.size(); i++) ps.setObject(i + 1, jbo.data.get(columns.get(i)));
			// The key value binds to the last ?, after the changed columns.
			ps.setObject(columns.size() + 1, jbo.data.get(getUidName()));
			ps.executeUpdate();
		}
	}

	private Connection connect() throws JxException {
		Connection conn = JxDataSourceUtil.getConnection(null);
		// getConnection returns null instead of throwing, so its failure becomes an exception
		// here.
		if (conn == null) throw new JxException("no database connection");
		return conn;
	}
}
