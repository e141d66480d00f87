/*
 * Gives this host's IP address, falling back to the loopback address when the local host name
 * cannot be resolved.
 */
package com.dallera.common;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class MiscTool {

	/**
	 * @return this host's address
	 */
	public static String getIp() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			return InetAddress.getLoopbackAddress().getHostAddress();
		}
	}
}
