/*
 * Checks that an action with no bundle still finds its text: it builds a throwaway web root
 * holding WEB-INF/classes/res/lang_zh_CN.properties, points Struts at it through a proxy servlet
 * context, and expects getI18n to format the key from that file.
 */
package com.dallera.osgi.framework.action;

import static org.junit.Assert.assertEquals;

import com.opensymphony.xwork2.ActionContext;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.HashMap;

import javax.servlet.ServletContext;

import org.apache.struts2.ServletActionContext;
import org.junit.Test;
import org.osgi.framework.Bundle;

public class JxOsgiActionSupportTest {

	@Test
	public void readsTheWebAppLanguageFileWhenNoBundleLanguageIsFound() throws Exception {
		File root = Files.createTempDirectory("web").toFile();
		File res = new File(root, "WEB-INF/classes/res");
		res.mkdirs();
		Files.write(new File(res, "lang_zh_CN.properties").toPath(), "greet=Hello {0}\n".getBytes("ISO-8859-1"));
		// The proxy answers getRealPath with the temp root, whatever path is asked, and null for
		// every other method.
		ServletContext context = (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ServletContext.class },
				(proxy, method, args) -> "getRealPath".equals(method.getName()) ? root.getPath() : null);
		// The empty map carries no HTTP request, so JxSession sees none.
		ActionContext.setContext(new ActionContext(new HashMap<String, Object>()));
		ServletActionContext.setServletContext(context);
		try {
			JxOsgiActionSupport action = new JxOsgiActionSupport() {
				private static final long serialVersionUID = 1L;

				@Override
				public Bundle getBundle() {
					return null;
				}
			};
			// The parameter "a" fills {0} of "Hello {0}".
			assertEquals("Hello a", action.getI18n("greet", new Object[] { "a" }));
		} finally {
			// Clears the thread's action context so later tests on this thread don't inherit it.
			ActionContext.setContext(null);
		}
	}
}
