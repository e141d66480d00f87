/*
 * Checks JxOsgiListener.contextInitialized against a proxy servlet context. Active bundles whose
 * activator implements JxActivatorAware get initResource with their bundle context. Listeners
 * registered with addListener are then added to the servlet context by their id, and the servlet
 * major version decides whether any are added.
 */
package com.dallera.osgi.framework.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.dallera.OsgiTestSupport;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventListener;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;

import org.apache.struts2.osgi.host.OsgiHost;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class JxOsgiListenerTest {
	/**
	 * Set by Aware.initResource; static because the framework, not the test, creates the
	 * activator.
	 */
	static BundleContext initialised;

	/** The Bundle-Activator of bundles/aware */
	public static class Aware implements BundleActivator, JxActivatorAware {
		public void start(BundleContext context) {
		}

		public void stop(BundleContext context) {
		}

		public boolean initResource(BundleContext context) {
			initialised = context;
			return true;
		}
	}

	public static class Nine implements EventListener {
	}

	public static class Ten implements EventListener {
	}

	@Test
	public void contextInitializedInitialisesAwareBundlesThenAddsTheListenersInOrder() throws Exception {
		Bundle bundle = OsgiTestSupport.install("aware");
		bundle.start();
		// Ids "10" and "9" go in out of order; the expected Nine-then-Ten result shows ids sort as
		// numbers, since as text "10" would come first. Object, no EventListener, gets id "1" and
		// is not among those added.
		JxOsgiListener.addListener(Ten.class.getName(), "10");
		JxOsgiListener.addListener(Nine.class.getName(), "9");
		JxOsgiListener.addListener(Object.class.getName(), "1");
		try {
			assertEquals(Arrays.asList(Nine.class, Ten.class), added(bundle, 3));
			assertSame(bundle.getBundleContext(), initialised);
			// With major version 2 no listener is added.
			assertEquals(Collections.emptyList(), added(bundle, 2));
		} finally {
			// The registrations outlive this test, so all three ids are removed.
			for (String id : new String[] { "1", "9", "10" }) JxOsgiListener.removeListener(id);
			bundle.stop();
		}
	}

	/**
	 * @return the classes of the listeners that contextInitialized adds to a servlet context of
	 *         that major version, whose host has the bundle active
	 */
	private static List<Class<?>> added(Bundle bundle, int majorVersion) {
		List<Class<?>> added = new ArrayList<Class<?>>();
		OsgiHost host = new OsgiHost() {
			@Override
			public Map<String, Bundle> getActiveBundles() {
				// The host reports only the test bundle as active.
				return Collections.singletonMap("test.aware", bundle);
			}
		};
		// getAttribute always returns the host, any method ending in "Version" returns
		// majorVersion, other calls null; each addListener is recorded by its argument's class.
		ServletContext context = (ServletContext) Proxy.newProxyInstance(ServletContext.class.getClassLoader(), new Class<?>[] { ServletContext.class },
				(proxy, method, args) -> {
					if (method.getName().equals("addListener")) added.add(args[0].getClass());
					return method.getName().equals("getAttribute") ? host : method.getName().endsWith("Version") ? majorVersion : null;
				});
		new JxOsgiListener().contextInitialized(new ServletContextEvent(context));
		return added;
	}
}
