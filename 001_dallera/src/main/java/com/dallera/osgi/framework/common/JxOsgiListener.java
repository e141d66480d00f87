/*
 * Servlet context listener. At start-up it lets each active Struts OSGi bundle whose activator
 * implements JxActivatorAware initialize its resources. It then adds to the servlet context every
 * listener class registered through the static addListener. Registrations made before or during
 * initOsgi are applied in orderid order; later ones only change the map. Adding listeners needs a
 * Servlet 3.0 or later container, and on older containers each class is skipped with a warning.
 */
package com.dallera.osgi.framework.common;

import com.dallera.util.ClassUtil;
import com.dallera.util.NumUtil;
import com.dallera.util.StrUtil;

import java.util.Comparator;
import java.util.EventListener;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.struts2.osgi.host.OsgiHost;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 添加标准化的Listener方法触发
 */
public class JxOsgiListener implements ServletContextListener{

	private final static Logger LOG = LoggerFactory.getLogger(JxOsgiListener.class);
	/**
	 * A TreeMap keyed by orderid adds listeners in orderid order, numeric ids as numbers, so "9"
	 * comes before "10". Reusing an orderid replaces the earlier class.
	 */
	private static SortedMap<String, String> osgiListener = new TreeMap<String, String>(
			Comparator.comparing((String id) -> NumUtil.parseLong(id, Long.MAX_VALUE)).thenComparing(Comparator.naturalOrder()));
    private static ServletContext sContext;

	@Override
	public void contextInitialized(ServletContextEvent contextEvent) {
		// Stored statically because the private addListener needs the context.
		sContext = contextEvent.getServletContext();
		// Runs before the map is read, so listeners that activators register from initResource are
		// also added.
		initOsgi(contextEvent, sContext);
        //将已登记的Listener按orderid顺序添加到ServletContext中
        Iterator<Entry<String, String>> tit = osgiListener.entrySet().iterator();
		while(tit.hasNext()) {
			Entry<String, String> e = tit.next();
			//注册到ServletContext中
			addListener(e.getValue());
		}
		
	}
	
	public static void addListener(String className,String orderid) {
		// A blank orderid or class name is ignored.
		if(StrUtil.isNull(orderid) || StrUtil.isNull(className)) return;
		osgiListener.put(orderid, className);
	}
	
	public static void removeListener(String orderid) {
		osgiListener.remove(orderid);
	}
	/**
     * 向顶级servletContext注册Listener
     * 
     * @param className
     */
    private static void addListener(String className) {
    	if(sContext == null) return;
    	//servlet 3.0支持
    	int mv = sContext.getMajorVersion();
    	// For example, a 2.5 container logs the class name and adds nothing.
    	if(mv < 3 ) {
    		LOG.warn("Servlet version "+mv+"."+sContext.getMinorVersion()+"\r\n not support addListener,please update 3.0\r\n"+className +" add failed.");
    		return;
    	}
        if (!StrUtil.isNull(className)) {
            // Only an instance implementing EventListener is added; any other object is dropped
            // without a log.
            Object obj = ClassUtil.getInstance(className);
            if (obj instanceof EventListener) {
            	LOG.info("add Listener ："+className);
                sContext.addListener((EventListener) obj);
            }
        }
    }
	
	@Override
	public void contextDestroyed(ServletContextEvent contextEvent) {
		
	}
	protected void initOsgi(ServletContextEvent event, ServletContext servletContext) {
        // Requires the OsgiHost under this attribute. The cast and getActiveBundles run outside
        // the per-bundle try.
        OsgiHost osgiHost = (OsgiHost) servletContext.getAttribute("__struts_osgi_host");
        Map<String,Bundle> map = osgiHost.getActiveBundles();
        Iterator<Entry<String, Bundle>> iter = map.entrySet().iterator();
        while(iter.hasNext()){
        	try {
	        	Entry<String, Bundle> entry = iter.next();
	        	Bundle bundle = entry.getValue();
	        	String activator = bundle.getHeaders().get(Constants.BUNDLE_ACTIVATOR);
	        	if(activator!=null){
					// The activator class is loaded through its bundle, and a new instance is
					// created just for initResource, apart from the instance the framework starts.
					Class<?> c = bundle.loadClass(activator);
					if(JxActivatorAware.class.isAssignableFrom(c)){
						((JxActivatorAware)c.newInstance()).initResource(bundle.getBundleContext());
					}
	        	}
			} catch (Exception e) {
				// A failure in one bundle is logged, and the loop continues with the next bundle.
				LOG.error(e.getMessage(),e);
			}
        }
	}
	
	
}
