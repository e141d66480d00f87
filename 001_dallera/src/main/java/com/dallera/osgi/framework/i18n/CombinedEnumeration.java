/*
 * Enumerates the first enumeration to its end, then the second, checking the first again on each
 * call.
 */
package com.dallera.osgi.framework.i18n;

import java.util.Enumeration;

/**
 * The elements of the first enumeration, then those of the second.
 */
public class CombinedEnumeration implements Enumeration {
	private final Enumeration first;
	private final Enumeration second;

	public CombinedEnumeration(Enumeration first, Enumeration second) {
		this.first = first;
		this.second = second;
	}

	@Override
	public boolean hasMoreElements() {
		return first.hasMoreElements() || second.hasMoreElements();
	}

	@Override
	public Object nextElement() {
		// Once the first is drained every call goes to the second, so asking past the end fails as
		// the second does.
		return first.hasMoreElements() ? first.nextElement() : second.nextElement();
	}
}
