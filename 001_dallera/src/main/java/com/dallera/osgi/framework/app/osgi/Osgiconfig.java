/*
 * Business object for one osgiconfig record. It adds nothing to Jbo and is the type OsgiconfigSet
 * creates for its records.
 */
package com.dallera.osgi.framework.app.osgi;

import com.dallera.jbo.Jbo;
import com.dallera.jbo.JboSetIFace;
import com.dallera.jbo.util.JxException;

/**
 * osgi 配置的用户自定义业务对象
 */
public class Osgiconfig extends Jbo{

	private static final long serialVersionUID = -6265151992017596073L;

	public Osgiconfig(JboSetIFace jboset) throws JxException {
		super(jboset);
	}

}
