package com.meltavex.sdk.systeminfo;

public interface SystemEventListener {
	/**
	 * The screen went off.
	 */
	public void onSuspend();

	/**
	 * The screen came on or the user unlocked it.
	 */
	public void onWake();
}
