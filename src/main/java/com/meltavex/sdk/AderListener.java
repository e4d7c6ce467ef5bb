package com.meltavex.sdk;

/**
 * Told of each ad shown (with the running count) and of each failure (with its code and reason).
 */
public interface AderListener {
	public void onReceiveAd(int count);

	public void onFailedToReceiveAd(int code, String reason);
}
