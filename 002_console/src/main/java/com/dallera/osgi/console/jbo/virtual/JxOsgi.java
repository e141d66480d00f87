/*
 * Record type that JxOsgiSet instantiates; its constructor only passes the owning set to the
 * parent class.
 */
package com.dallera.osgi.console.jbo.virtual;

import com.dallera.jbo.JboSetIFace;
import com.dallera.jbo.util.JxException;
import com.dallera.osgi.framework.jbo.virtual.json.OsgiJsonJbo;

public class JxOsgi extends OsgiJsonJbo {

	private static final long serialVersionUID = 1L;

	public JxOsgi(JboSetIFace jboset) throws JxException {
		super(jboset);
	}

}
