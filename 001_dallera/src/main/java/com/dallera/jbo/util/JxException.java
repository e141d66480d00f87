/*
 * Checked exception of the business-object layer, carrying only a message.
 */
package com.dallera.jbo.util;

public class JxException extends Exception {

	private static final long serialVersionUID = 4467362219416287593L;

	public JxException(String message) {
		super(message);
	}
}
