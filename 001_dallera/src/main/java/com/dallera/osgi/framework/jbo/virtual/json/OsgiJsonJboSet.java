package com.dallera.osgi.framework.jbo.virtual.json;

import com.dallera.jbo.JboSet;
import com.dallera.jbo.util.JxException;
import com.dallera.osgi.framework.util.BundleUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.osgi.framework.Bundle;

/**
 * Records read from a JSON service: the array that getJsonUrl() answers.
 */
public abstract class OsgiJsonJboSet extends JboSet {

	private static final long serialVersionUID = -6436925513838327116L;

	public abstract String getJsonUrl();

	/**
	 * @return the bundle whose language file holds this set's messages
	 */
	public abstract Bundle getBundle();

	/**
	 * @return the objects of the JSON array at getJsonUrl()
	 */
	public List<Map<String, Object>> queryJson() throws JxException {
		try (InputStream in = new URL(getJsonUrl()).openStream()) {
			JSONArray array = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < array.length(); i++) list.add(array.getJSONObject(i).toMap());
			return list;
		} catch (IOException | JSONException e) {
			throw new JxException(e.getMessage());
		}
	}

	public String getI18n(String key) {
		return BundleUtil.getI18n(key, getBundle());
	}
}
