package com.dallera.jbo;

import com.dallera.jbo.util.DataQueryInfo;
import com.dallera.jbo.util.JxException;

import java.util.List;

/**
 * 业务对象集合 (the rows of a table)
 */
public interface JboSetIFace {

	DataQueryInfo getQueryInfo();

	/**
	 * @return the rows matching the query info
	 */
	List<JboIFace> query() throws JxException;

	/**
	 * @return a new row, kept by the set
	 */
	JboIFace add() throws JxException;

	/**
	 * Inserts the new rows and updates the changed ones in one transaction.
	 */
	boolean commit() throws JxException;
}
