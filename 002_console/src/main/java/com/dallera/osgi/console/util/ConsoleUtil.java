/*
 * Console helpers: cofingdb writes a bundle's configuration through the OSGICONFIG set, drops the
 * current user's cached menu, then commits.
 */
package com.dallera.osgi.console.util;

import com.dallera.jbo.auth.JxSession;
import com.dallera.jbo.util.JboUtil;
import com.dallera.jbo.util.JxException;
import com.dallera.osgi.framework.app.osgi.OsgiconfigSetIFace;
import com.dallera.util.CacheUtil;

import org.osgi.framework.Bundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * OSGI控制台相关工具类。
 * 
 */
public class ConsoleUtil {
	
	private static final Logger LOG = LoggerFactory.getLogger(ConsoleUtil.class);

	/**
	 * 移除当前用户菜单缓存信息。
	 */
	private static void removeMenuCache() {
		// The key has the form MENU.<userId>.<lang>, for example MENU.u1.en for user u1 with
		// language en.
		StringBuilder sb = new StringBuilder();
		sb.append("MENU.");
		sb.append(JxSession.getUserId()).append(".");
		sb.append(JxSession.getUserLang());
		String cachekey = sb.toString();
		CacheUtil.putPermissionCache(cachekey, null);
	}
	
	public static boolean cofingdb(Bundle bundle, boolean forbid){
		try {
			OsgiconfigSetIFace osgicsi = (OsgiconfigSetIFace) JboUtil.getJboSet("OSGICONFIG");
			osgicsi.configBundle(bundle,forbid);
			// The cache is cleared before commit, so it is already gone even when commit fails.
			removeMenuCache();
			// Returns the commit result; any JxException yields false and is logged only at debug
			// level.
			return osgicsi.commit();
		} catch (JxException e) {
			LOG.debug(e.getMessage(),e);
			return false;
		}
	}
}
