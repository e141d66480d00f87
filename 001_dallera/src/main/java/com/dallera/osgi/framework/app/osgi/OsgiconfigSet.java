/*
 * Keeps one osgiconfig row per bundle, found by symbolic name and version. In deployed mode the
 * row is also matched on the homepage stored in memo. isForbid reads the row's Forbid flag.
 * configBundle creates the row if it is absent, then writes the bundle's name, description,
 * version, forbid flag and the homepage into it.
 */
package com.dallera.osgi.framework.app.osgi;

import com.dallera.distributed.Configuration;
import com.dallera.jbo.JboIFace;
import com.dallera.jbo.JboSet;
import com.dallera.jbo.JboSetIFace;
import com.dallera.jbo.util.DataQueryInfo;
import com.dallera.jbo.util.JboUtil;
import com.dallera.jbo.util.JxException;

import java.util.Dictionary;
import java.util.List;

import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 用户自定义业务对象集合
 */
public class OsgiconfigSet extends JboSet implements OsgiconfigSetIFace{

	private static final long serialVersionUID = 4756806414937895374L;
	private final static Logger LOG = LoggerFactory.getLogger(OsgiconfigSet.class);

	@Override
	protected JboIFace getJboInstance() throws JxException {
		// Hook the JboSet base calls to make a new record; it also sets currentJbo.
		currentJbo = new Osgiconfig(this);
		return currentJbo;
	}
	@Override
	public boolean isForbid(Bundle bundle) throws JxException{
		JboIFace jbo = this.getBundle(bundle);
		// A bundle with no row counts as not forbidden.
		if(jbo != null) return jbo.getBoolean("Forbid");
		return false;
	}
	/**
	 * Queries the set JboUtil returns for "osgiconfig", not this set, and gives the first match or
	 * null.
	 */
	private JboIFace getBundle(Bundle bundle) throws JxException {
		if(bundle == null) return null;
		//查询是否配置过
		Configuration config = Configuration.getInstance();
		JboSetIFace js = JboUtil.getJboSet("osgiconfig");
		DataQueryInfo dqi = js.getQueryInfo();
		StringBuilder cause = new StringBuilder();
		Object[] params = null;
		cause.append("SymbolicName=? and version=?");
		// Deployed rows are also matched on the configured homepage, the same value configBundle
		// writes into MEMO.
		if(config.isDeploy())
		{
			cause.append(" and memo=?");
			params = new Object[]{bundle.getSymbolicName(),bundle.getVersion().toString(),config.getHomepage()};
		}else
		{
			params = new Object[]{bundle.getSymbolicName(),bundle.getVersion().toString()};
		}
		dqi.setWhereCause(cause.toString());
		dqi.setWhereParams(params);
		List<JboIFace> list = js.query();
		if(list!=null && !list.isEmpty()) return list.get(0);
		return null;
	}
	@Override
	public void configBundle(Bundle bundle, boolean forbid) throws JxException {
		if(bundle==null) return;
		JboIFace jbo = getBundle(bundle);
		if(jbo==null)
		{
			// No row exists for this symbolic name and version, so a new one is added to this set
			// before the fields are filled.
			jbo = add();
			LOG.debug("add jbo "+bundle.getSymbolicName()+","+forbid);
		}
		Dictionary<String,String> dic = bundle.getHeaders();
		jbo.setObject("Name", dic.get(Constants.BUNDLE_NAME));
		jbo.setString("SymbolicName", bundle.getSymbolicName());
		jbo.setString("Description", dic.get(Constants.BUNDLE_DESCRIPTION));
		// Version is stored as bundle.getVersion().toString(), the text the lookup compares.
		jbo.setObject("Version", bundle.getVersion().toString());
		jbo.setObject("FORBID", forbid);
		jbo.setObject("MEMO", Configuration.getInstance().getHomepage());
		setJbo(jbo);
	}
	

}
