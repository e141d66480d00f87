/*
 * Holds a where clause and its parameters; JboSet.query appends the clause after WHERE and binds
 * the parameters to its ? marks in order.
 */
package com.dallera.jbo.util;

/**
 * 查询条件
 */
public class DataQueryInfo {
	private String whereCause;
	private Object[] whereParams;

	public String getWhereCause() {
		return whereCause;
	}

	public void setWhereCause(String whereCause) {
		this.whereCause = whereCause;
	}

	public Object[] getWhereParams() {
		return whereParams;
	}

	public void setWhereParams(Object[] whereParams) {
		this.whereParams = whereParams;
	}
}
