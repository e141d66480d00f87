/*
 * Merges every .properties file directly in a bundle's META-INF folder into one Properties object,
 * cached for the last bundle requested. Files load in the order findEntries returns them, so a key
 * defined in several files keeps the value from the last file read.
 */
package com.dallera.osgi.framework.common;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.osgi.framework.Bundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 将Bundle中的所有.properties文件集合起来
 */
public class PropertiesBundle{
	
	/**  Properties文件的存放位置  **/
	public static String PROPERTIES_PATH = "META-INF";
	
	private static final Logger LOG = LoggerFactory.getLogger(PropertiesBundle.class);
	
	private Properties properties;
	private Bundle loaded;
	/**
	 * 获得指定Bundle中的所有Properties,不递归扫描
	 * @param bundle
	 * @return Properties
	 */
	public Properties getProperties(Bundle bundle){
		// Loaded once per bundle. A call for another bundle loads that bundle's files.
		if(properties==null || loaded!=bundle){
			properties = new Properties();
			loaded = bundle;
			// A null bundle yields empty Properties. That result is cached with loaded set to
			// null, so repeated null calls reuse it.
			if(bundle==null){
				LOG.debug("bundle is null,load properties failed.");
				return properties;
			}
			
			Enumeration<?> props = bundle.findEntries(PROPERTIES_PATH, "*.properties", false);

			// findEntries gives null when nothing matches, which leaves the Properties empty.
			if(props!=null){
				while (props.hasMoreElements()) {
					URL entry  = (URL) props.nextElement();	
					InputStream ins=null;
					try {
						ins = entry.openStream();
						properties.load(ins);
					} catch (IOException e) {
						// A file that fails to read is logged, and the remaining files are still
						// loaded.
						LOG.error(e.getMessage(),e);
					}finally{
						IOUtils.closeQuietly(ins);
					}
				}
			}else{
				LOG.debug("not found *.properties in "+PROPERTIES_PATH);
			}
			
			return properties;
		}
		return properties;
	}
	

}
