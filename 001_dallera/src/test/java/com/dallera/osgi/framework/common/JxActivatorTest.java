/*
 * Starts bundles/app, whose activator is the empty Activator below, and checks JxActivator: on
 * start the bundle is recorded in JxResource under "symbolicName.version" with its Jx-AppURL, and
 * Service is registered though it comes last in Export-Service; on stop the record is gone.
 */
package com.dallera.osgi.framework.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.dallera.OsgiTestSupport;
import com.dallera.common.JxResource;
import com.dallera.jbo.Jbo;
import com.dallera.jbo.util.JxException;

import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.ServiceReference;

/**
 * bundles/app: Bundle-Activator is Activator, Export-Service names a missing class, an
 * interface, Row and Service, in that order.
 */
public class JxActivatorTest {
	public static class Activator extends JxActivator {
	}

	public static class Service {
	}

	/**
	 * Row is a Jbo with a no-arg constructor, so it can be instantiated, yet it must not be
	 * registered.
	 */
	public static class Row extends Jbo {
		public Row() throws JxException {
			super(null);
		}
	}

	@Test
	public void startRecordsTheBundleAndRegistersItsServicesStopDropsTheRecord() throws Exception {
		Bundle bundle = OsgiTestSupport.install("app");
		bundle.start();
		try {
			assertEquals("/app", JxResource.getMyBundles().get("test.app.1.0.0").get("Jx-AppURL"));
			assertNotNull(references(Service.class));
			assertNull(references(Row.class));
		} finally {
			bundle.stop();
		}
		assertFalse(JxResource.getMyBundles().containsKey("test.app.1.0.0"));
	}

	/**
	 * getAllServiceReferences gives null, not an empty array, when nothing is registered under the
	 * name, hence assertNull for Row.
	 */
	private static ServiceReference<?>[] references(Class<?> type) throws Exception {
		return OsgiTestSupport.context().getAllServiceReferences(type.getName(), null);
	}
}
