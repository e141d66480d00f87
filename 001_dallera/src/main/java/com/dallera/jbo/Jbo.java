package com.dallera.jbo;

import com.dallera.jbo.util.JxException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * 业务对象: a row of its set's table, attributes by upper-case name.
 */
public class Jbo implements JboIFace, Serializable {

	private static final long serialVersionUID = -2375513830264283913L;
	private final JboSetIFace jboset;
	/** Column values as read or set */
	final Map<String, Object> data = new HashMap<String, Object>();
	/** Columns set since the last commit */
	final Set<String> changed = new LinkedHashSet<String>();
	/** True until the row is inserted */
	boolean toBeAdded;

	public Jbo(JboSetIFace jboset) throws JxException {
		this.jboset = jboset;
	}

	public JboSetIFace getJboSet() {
		return jboset;
	}

	public Object getObject(String name) {
		return data.get(name.toUpperCase());
	}

	@Override
	public boolean getBoolean(String name) throws JxException {
		Object value = getObject(name);
		if (value instanceof Boolean) return (Boolean) value;
		if (value instanceof Number) return ((Number) value).intValue() != 0;
		return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
	}

	@Override
	public void setObject(String name, Object value) throws JxException {
		data.put(name.toUpperCase(), value);
		changed.add(name.toUpperCase());
	}

	@Override
	public void setString(String name, String value) throws JxException {
		setObject(name, value);
	}
}
