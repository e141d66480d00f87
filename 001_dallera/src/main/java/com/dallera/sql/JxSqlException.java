/*
 * A JxException that SqlExec.execute declares for script failures, with a message only.
 */
package com.dallera.sql;

import com.dallera.jbo.util.JxException;

public class JxSqlException extends JxException {

	private static final long serialVersionUID = -1755270374871405016L;

	public JxSqlException(String message) {
		super(message);
	}
}
