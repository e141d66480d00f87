package com.dallera.osgi.framework.jbo.virtual.json;

import com.dallera.jbo.Jbo;
import com.dallera.jbo.JboSetIFace;
import com.dallera.jbo.util.JxException;

/**
 * A record read from a JSON service (OsgiJsonJboSet)
 */
public class OsgiJsonJbo extends Jbo {

	private static final long serialVersionUID = 2512604093874196372L;

	public OsgiJsonJbo(JboSetIFace jboset) throws JxException {
		super(jboset);
	}
}
