/*
 * Stand-in for the Struts OSGi plugin's bundle accessor: looks services up in the framework
 * that the host (OsgiHost) started.
 */
package org.apache.struts2.osgi;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

public class DefaultBundleAccessor {

	private static final DefaultBundleAccessor INSTANCE = new DefaultBundleAccessor();
	private BundleContext bundleContext;

	public static DefaultBundleAccessor getInstance() {
		return INSTANCE;
	}

	public void setBundleContext(BundleContext bundleContext) {
		this.bundleContext = bundleContext;
	}

	/** The first service registered under the class name, whatever class space it was loaded from. */
	public ServiceReference getServiceReference(String className) {
		try {
			ServiceReference[] refs = bundleContext.getAllServiceReferences(className, null);
			return refs == null ? null : refs[0];
		} catch (InvalidSyntaxException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public Object getService(ServiceReference ref) {
		return ref == null ? null : bundleContext.getService(ref);
	}
}
