package com.dallera.osgi.framework.util;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.universalchardet.UniversalDetector;

/**
 * 字符集检测
 */
public class CharsetUtil {

	/**
	 * @return the charset detected in up to maxBytes of the stream, null when unknown
	 */
	public static String getEncodeName(InputStream in, int maxBytes) throws IOException {
		byte[] buf = new byte[maxBytes];
		int len = in.readNBytes(buf, 0, maxBytes);
		UniversalDetector detector = new UniversalDetector(null);
		detector.handleData(buf, 0, len);
		detector.dataEnd();
		return detector.getDetectedCharset();
	}
}
