package com.dallera.util;

import com.dallera.jbo.util.JxException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.apache.commons.io.FilenameUtils;

public class UrlUtil {

	/**
	 * 下载文件: saves the URL's content in dir under the last segment of its path.
	 * 
	 * @param pattern
	 *            wildcard the file name must match, such as "*.jar"
	 * @return the saved file's URI ("file:/..."), null when the name does not match
	 */
	public static String downloadFile(String url, String dir, String pattern) throws JxException {
		try {
			String name = FilenameUtils.getName(new URL(url).getPath());
			if (StrUtil.isNull(name) || !FilenameUtils.wildcardMatch(name, pattern)) return null;
			File file = new File(dir, name);
			file.getParentFile().mkdirs();
			try (InputStream in = new URL(url).openStream()) {
				Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			return file.toURI().toString();
		} catch (IOException e) {
			throw new JxException(e.getMessage());
		}
	}
}
