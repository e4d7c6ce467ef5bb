/*
 * Uses ConfigParser.read, so a report answer is decoded by the same rules as a config and is read
 * through getTid.
 */
package com.meltavex.sdk.network;

import com.meltavex.sdk.meta.ReportResult;

import java.io.InputStream;
import java.util.HashMap;

public final class ReportParser {
	/**
	 * Null for null input or bad JSON.
	 */
	public static ReportResult parse(InputStream in) {
		HashMap<String, String> values = ConfigParser.read(in);
		return values == null ? null : new ReportResult(values);
	}
}
