/*
 * Dashboard dashlet backed by an OSGi bundle, whose LetHome manifest header drives most derived
 * values. Title, description, preview, content URL, artifact id and type are each filled on first
 * read unless set explicitly. Text comes from the bundle's messages through BundleUtil, and URLs
 * are built from SysPropertyUtil.getBase plus LetHome or the artifact id. A filled value is stored
 * and returned on later reads.
 */
package com.dallera.osgi.framework.common;

import com.dallera.app.dashboard.plugin.DashboardLetPlugin;
import com.dallera.osgi.framework.util.BundleUtil;
import com.dallera.util.StrUtil;
import com.dallera.util.SysPropertyUtil;

import org.osgi.framework.Bundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The DashboardLetPlugin of jx-osgi
 */
public class OsgiDashboardLetPlugin extends DashboardLetPlugin implements IOsgiDashboardLetPlugin{

	private static Logger LOG = LoggerFactory.getLogger(OsgiDashboardLetPlugin.class);
	
	private Bundle bundle;
	private String type;//默认为div，分html和div两种，iframe 就请使用content去获取
	private String title;
	private String description;
	private String preview;
	private String content;
	private String artifactId;
	
	public OsgiDashboardLetPlugin(Bundle bundle,String type) {
		this.bundle = bundle;
		this.type = type;
	}
	/**
	 * Derived from LetHome as the text between an optional leading slash and the last slash.
	 * "/hr/let/index.jsp" gives "hr/let", "hr/index.jsp" gives "hr", and "index.jsp" gives "". An
	 * explicit artifactId wins.
	 */
	public String getArtifactId() {
		if(StrUtil.isNull(artifactId))
		{
			if(bundle!=null)
			{
				String lethome = bundle.getHeaders().get("LetHome");
				if(!StrUtil.isNull(lethome)) {
					int pos = lethome.lastIndexOf('/');
					int start = 0;
					if(lethome.startsWith("/")) start = 1;
					// Math.max keeps the end at or above start when the only slash is the leading
					// one, so "/index.jsp" gives "".
					this.artifactId = lethome.substring(start,Math.max(start,pos));
				}else{
					LOG.info("请在pom.xml文件中配置LetHome属性，详细参见：http://wiki.example/pages/viewpage.action?pageId=22579421");
				}
			}
		}
		return artifactId;
	}
	public String getPreview() {
		if(preview==null)
		{
			// For example, base "/ctx" and artifact id "hr/let" give
			// "/ctx/static/hr/let/images/let.png".
			preview = StrUtil.contact(new String[]{SysPropertyUtil.getBase(),"/static/",this.getArtifactId(),"/images/let.png"});
		}
		return preview;
	}
	public void setPreview(String preview) {
		this.preview = preview;
	}
	public String getContent() {
		if(StrUtil.isNull(content) && bundle!=null)
		{
			String lethome = bundle.getHeaders().get("LetHome");
			if(!StrUtil.isNull(lethome)) {
				// With base "/ctx", "/hr/let/index.jsp" gives "/ctx/hr/let/index.jsp". A LetHome
				// without a leading slash gets one inserted.
				if(lethome.startsWith("/")) {
					content = StrUtil.contact(new String[]{SysPropertyUtil.getBase(),lethome});
				}else
				{
					content = StrUtil.contact(new String[]{SysPropertyUtil.getBase(),"/",lethome});
				}
			}
		}
		// Used when there is no bundle or no LetHome. It builds base, "/", artifact id,
		// "/index.action".
		if(StrUtil.isNull(content)) {
			content = StrUtil.contact(new String[]{SysPropertyUtil.getBase(),"/",this.getArtifactId(),"/index.action"});
		}
		return content;
	}
	@Override
	public void setContent(String content) {
		this.content = content;
	}
	public String getTitle() {
		// An empty title is looked up again, while description below is looked up only when null,
		// so an empty description is kept.
		if(StrUtil.isNull(title)) title = getI18n("jxlet.title");
		return title;
	}
	@Override
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDescription() {
		if(description==null) description = getI18n("jxlet.description");
		return description;
	}
	@Override
	public void setDescription(String description) {
		this.description = description;
	}
	@Override
	public String getI18n(String key) {
	    // Messages come from this plugin's own bundle through BundleUtil, not from the inherited
	    // lookup.
	    return BundleUtil.getI18n(key,getBundle());
	}
	@Override
	public String getI18n(String key, Object[] params) {
	    return BundleUtil.getI18n(key,params,getBundle());
	}
	@Override
	public Bundle getBundle() {
		return bundle;
	}
	@Override
	public void setBundle(Bundle bundle) {
		this.bundle = bundle;
	}
	public String getType() {
		// A null type reads as "div".
		if(type==null) type = "div";
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setArtifactId(String artifactId) {
		this.artifactId = artifactId;
	}
	
}
