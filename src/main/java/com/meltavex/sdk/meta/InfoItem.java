/*
 * SystemInfo.collectInfo makes one per device fact; they are sent joined as key;value with |
 * between them.
 */
package com.meltavex.sdk.meta;

/**
 * One device fact, sent as "key;value".
 */
public final class InfoItem {
	private final String key;
	private final String value;

	public InfoItem(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
