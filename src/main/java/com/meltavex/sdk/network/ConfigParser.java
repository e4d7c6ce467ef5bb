package com.meltavex.sdk.network;

import com.meltavex.sdk.meta.AdConfig;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

public final class ConfigParser {
	/**
	 * Null for null input or bad JSON.
	 */
	public static AdConfig parse(InputStream in) {
		HashMap<String, String> values = read(in);
		return values == null ? null : new AdConfig(values);
	}

	/**
	 * Reads a JSON object into its values as strings, JSON nulls as null. Null for null input or
	 * bad JSON.
	 */
	static HashMap<String, String> read(InputStream in) {
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			in.close();
			JSONObject json = new JSONObject(out.toString("UTF-8"));
			HashMap<String, String> values = new HashMap<String, String>();
			for (Iterator<String> keys = json.keys(); keys.hasNext();) {
				String key = keys.next();
				values.put(key, json.isNull(key) ? null : json.getString(key));
			}
			return values;
		} catch (Exception e) {
			return null;
		}
	}
}
