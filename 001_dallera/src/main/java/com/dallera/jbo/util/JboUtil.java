package com.dallera.jbo.util;

import com.dallera.jbo.JboSet;
import com.dallera.jbo.JboSetIFace;
import com.dallera.util.ClassUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class JboUtil {
	/** Table name to the class of its set (jboset.properties); other tables get a plain JboSet */
	private static final Properties SETS = new Properties();
	static {
		try (InputStream in = JboUtil.class.getResourceAsStream("jboset.properties")) {
			SETS.load(in);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return a new set on the table of that name, upper-cased
	 */
	public static JboSetIFace getJboSet(String name) throws JxException {
		String table = name.toUpperCase();
		String className = SETS.getProperty(table);
		JboSet set = className == null ? new JboSet() : (JboSet) ClassUtil.getInstance(className);
		if (set == null) throw new JxException("can not instance " + className);
		set.setName(table);
		return set;
	}
}
