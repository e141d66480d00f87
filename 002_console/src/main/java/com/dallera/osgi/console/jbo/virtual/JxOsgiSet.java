/*
 * Lists JSON-backed entries, with the source URL taken from Activator, and tags each entry with a
 * STATUS by comparing it against bundles installed on the local host. queryJson takes the parent's
 * rows and looks up each SYMBOLICNAME in the host's bundle map. A row is marked for install when
 * the bundle is absent, for update when the versions differ, or with the local bundle's state when
 * they match.
 */
package com.dallera.osgi.console.jbo.virtual;

import com.dallera.jbo.JboIFace;
import com.dallera.jbo.util.JxException;
import com.dallera.osgi.console.common.Activator;
import com.dallera.osgi.console.common.action.IndexAction;
import com.dallera.osgi.framework.jbo.virtual.json.OsgiJsonJboSet;
import com.dallera.osgi.framework.util.BundleUtil;
import com.dallera.util.StrUtil;

import java.util.List;
import java.util.Map;

import org.osgi.framework.Bundle;

public class JxOsgiSet extends OsgiJsonJboSet {

	private static final long serialVersionUID = 1L;
	
	private static String STATUS = "STATUS";

	@Override
	protected JboIFace getJboInstance() throws JxException {
		currentJbo = new JxOsgi(this);
		return currentJbo;
	}
	
	@Override
	public List<Map<String, Object>> queryJson() throws JxException {
		List<Map<String, Object>> list = super.queryJson();
		if(list != null){
			Map<String, Bundle> ab = IndexAction.getOsgiHost().getBundles();
			int size = list.size();
			for(int i=0;i<size;i++){
				Map<String,Object> dto = list.get(i);
				// String.valueOf turns a missing value into the text "null", not a null reference.
				String sn = String.valueOf(dto.get("SYMBOLICNAME"));
				if(!StrUtil.isNull(sn)){
					Bundle bd = ab.get(sn);//查询判断本地是否安装
					if(bd != null){//是否需要升级
						String verloc = bd.getVersion().toString();
						String verrem = String.valueOf(dto.get("VERSION"));
						if(StrUtil.isNull(verrem)){//如果远程信息没有版本，设置为当前版本
							verrem = verloc;
							dto.put("VERSION",verloc);
						}
						if(StrUtil.equals(verloc,verrem)){//版本相同
							// When the versions match, for example both are 1.0.0, STATUS comes
							// from the plug-in info for the local bundle's state and INSTALL is
							// "0". A remote 1.1.0 against a local 1.0.0 is marked for update
							// instead.
							Map<String,String> map = BundleUtil.loadPluginfo(bd.getState(), this.getBundle());
							dto.put(STATUS, map.get("status"));
							dto.put("INSTALL", "0");
						}else{//升级
							dto.put(STATUS, getI18n("jbo.jxOsgiSet.status.update"));
						}
					}else{
						dto.put(STATUS, getI18n("jbo.jxOsgiSet.status.install"));
					}
				}else{
					dto.put(STATUS, getI18n("jbo.jxOsgiSet.status.install"));
				}
			}
		}
		return list;
	}

	@Override
	public String getUidName() {
		return "JXOSGIID";
	}

	@Override
	public String getJsonUrl() {
		return Activator.getOsgiURL();
	}

	@Override
	public Bundle getBundle() {
		return Activator.getBundle();
	}
}
