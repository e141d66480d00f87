package com.dallera.jbo;

import com.dallera.jbo.util.JxException;

/**
 * 业务对象 (a row); attribute names are case-insensitive.
 */
public interface JboIFace {

	boolean getBoolean(String name) throws JxException;

	void setObject(String name, Object value) throws JxException;

	void setString(String name, String value) throws JxException;
}
