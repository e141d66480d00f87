/*
 * Bundle activator. On start it registers the bundle with the distributed layer, records the
 * bundle's Jx-AppURL header in JxResource under the key "symbolicName.version", and publishes OSGi
 * services for the classes listed in the Export-Service header. stop reverses these steps: it
 * unregisters from the distributed layer, removes the entry under the same key, and unregisters
 * each service this instance published. The distributed instance is shared by all activators and
 * initialized once, when the class loads.
 */
package com.dallera.osgi.framework.common;

import com.dallera.common.JxResource;
import com.dallera.distributed.Distributed;
import com.dallera.distributed.DistributedFactory;
import com.dallera.jbo.JboIFace;
import com.dallera.jbo.util.JxException;
import com.dallera.util.StrUtil;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceListener;
import org.osgi.framework.ServiceRegistration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Activator 方式的目的是将所有bundle的资源管理起来
 */
public class JxActivator implements BundleActivator, ServiceListener{

	private static final Logger LOG = LoggerFactory.getLogger(JxActivator.class);
	private List<ServiceRegistration> services;
	private static Distributed distributed = DistributedFactory.getDistributed();
	static{
		// An initialization failure is only logged; start and stop still use the instance.
		try {
			distributed.init();
		} catch (JxException e) {
			LOG.error(e.getMessage(),e);
		}
	}
	
	@Override
	public void start(BundleContext bundleContext) throws Exception {
		Bundle currentBundle = bundleContext.getBundle();
		//部署方式获取
		if(distributed!=null) distributed.register(currentBundle,false);
		Dictionary<String,String> headers = currentBundle.getHeaders();
		Map<String,Object> bm = new HashMap<String,Object>();
		bm.put("Jx-AppURL", headers.get("Jx-AppURL"));
		// For example, "app.hr" and "1.0.0" give "app.hr.1.0.0". stop builds the same key to
		// remove the entry.
		String mkey = StrUtil.contact(new String[]{headers.get(Constants.BUNDLE_SYMBOLICNAME),".",headers.get(Constants.BUNDLE_VERSION)});
		JxResource.getMyBundles().put(mkey,bm);
		//register service,获取Export-Service
		String exportService = headers.get("Export-Service");
		if(exportService!=null && !"".equals(exportService)){
			if(services==null) services = new ArrayList<ServiceRegistration>();
			// Splits on each single comma or whitespace character, so "a.B, c.D" yields "a.B", ""
			// and "c.D". The empty piece is skipped below.
			String[] exports = exportService.split(",|\\s");
			for(int i=0;i<exports.length;i++){
				try {
					if(StrUtil.isNull(exports[i])) continue;
					String eps = exports[i].trim();
					Class<?> c = currentBundle.loadClass(eps);
					// Only concrete classes that are not JboIFace types are created with their
					// no-argument constructor and registered under their own class name.
					if(c!=null && !(JboIFace.class.isAssignableFrom(c)) && !(c.isInterface())){
						ServiceRegistration s = bundleContext.registerService(eps, c.newInstance(), null);
						services.add(s);
					}
				} catch (Exception e) {
					// A class that fails to load or instantiate is logged, and the remaining names
					// are still processed.
					LOG.error(e.getMessage(),e);
				} 	
			}
			
		}
	}

	
	@Override
	public void stop(BundleContext bundleContext) throws Exception {
		Bundle currentBundle = bundleContext.getBundle();
		if(distributed!=null) distributed.unRegister(currentBundle,false);
		Dictionary<String,String> headers = currentBundle.getHeaders();
		JxResource.getMyBundles().remove(headers.get(Constants.BUNDLE_SYMBOLICNAME)+"."+headers.get(Constants.BUNDLE_VERSION));
		if(services!=null){
			int size = services.size();
			for(int i=0;i<size;i++) services.get(i).unregister();
		}
	}


	@Override
	public void serviceChanged(ServiceEvent serviceEvent) {
		LOG.debug("Service changed.");		
	}
	

}
