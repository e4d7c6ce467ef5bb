package com.meltavex.sdk.download;

import java.io.Serializable;

/**
 * An apk to fetch, passed to AderDownloadService as its "downloadItem" extra.
 */
public final class AderDownloadItem implements Serializable {
	final String name;
	final String url;
	final String packageName;

	public AderDownloadItem(String name, String url, String packageName) {
		this.name = name;
		this.url = url;
		this.packageName = packageName;
	}
}
