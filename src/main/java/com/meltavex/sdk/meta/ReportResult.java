package com.meltavex.sdk.meta;

import java.util.Map;

/**
 * A report's answer, read by the key "tid".
 */
public final class ReportResult {
	private final Map<String, String> values;

	public ReportResult(Map<String, String> values) {
		this.values = values;
	}

	public String getTid() {
		return values.get("tid");
	}
}
