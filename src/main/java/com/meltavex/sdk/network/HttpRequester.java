/*
 * Blocking HTTP helpers. request opens a plain GET through URL.openStream. requestWithParams
 * builds a URL-encoded form body and POSTs it. Neither method reads or closes the returned stream,
 * so the caller owns it; ConfigParser.read closes it after reading. Any IOException becomes a null
 * result.
 */
package com.meltavex.sdk.network;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Blocking HTTP calls; each returns the response body, or null when the request fails.
 */
public final class HttpRequester {
	/**
	 * The config interval in milliseconds, set by AdConfigHandler.
	 */
	public static int intervalMillis;

	public static InputStream request(String url) {
		try {
			return new URL(url).openStream();
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * POSTs the params form-encoded.
	 */
	public static InputStream requestWithParams(String url, HashMap<String, String> params) {
		try {
			StringBuilder body = new StringBuilder();
			// Pairs are joined as k=v with & in HashMap order, so field order is not fixed. Every
			// value must be non-null: URLEncoder.encode would throw NullPointerException, which
			// the IOException catch does not take.
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// Opening the input stream is what sends the request and reads the status. A status of
			// 400 or more throws IOException here, so the caller gets null.
			return conn.getInputStream();
		} catch (IOException e) {
			return null;
		}
	}
}
