/*
 * Wraps the key-to-string map that ConfigParser builds from the config JSON. Every getter returns
 * the raw string, so callers must parse numeric entries such as maxCount or refreshInterval
 * themselves. A key that is absent and a key set to JSON null both come back as null.
 */
package com.meltavex.sdk.meta;

import java.util.Map;

/**
 * An ad slot's config. Each getter reads the value under its own name (getHost reads "host"), or
 * null when the config had none.
 */
public final class AdConfig {
	/**
	 * The caller's map is kept as given, not copied, so later changes to it show through the
	 * getters.
	 */
	private final Map<String, String> values;

	public AdConfig(Map<String, String> values) {
		this.values = values;
	}

	public String getErrorCode() {
		return values.get("errorCode");
	}

	public String getMessage() {
		return values.get("message");
	}

	public String getOnlineFlag() {
		return values.get("onlineFlag");
	}

	public String getMaxCount() {
		return values.get("maxCount");
	}

	public String getConfigInterval() {
		return values.get("configInterval");
	}

	public String getRefreshInterval() {
		return values.get("refreshInterval");
	}

	public String getValidShowInterval() {
		return values.get("validShowInterval");
	}

	public String getRotationIndex() {
		return values.get("rotationIndex");
	}

	public String getActionUrl() {
		return values.get("actionUrl");
	}

	public String getScriptUrl() {
		return values.get("scriptUrl");
	}

	public String getHost() {
		return values.get("host");
	}

	public String getPath() {
		return values.get("path");
	}

	public String getUpdateFlag() {
		return values.get("updateFlag");
	}

	public String getUpdateTime() {
		return values.get("updateTime");
	}
}
