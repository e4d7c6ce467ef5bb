/*
 * Ad view an app embeds. startService stores the mode in SystemInfo, then passes the key, the
 * size, the current orientation number as text, and this view to the AdManager singleton. Window
 * visibility changes and stopService go to that same AdManager.
 */
package com.meltavex.sdk;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

import com.meltavex.sdk.adutils.AdManager;
import com.meltavex.sdk.systeminfo.SystemInfo;

/**
 * The view an app places to show ads; AdManager adds the ad container to it.
 */
public class AderSDKView extends RelativeLayout {
	public AderSDKView(Context context) {
		super(context);
	}

	public void startService(String appKey, int width, int height, AderDevMode mode,
			Activity activity) {
		// Set before startAd; SystemInfo.rebuildParams sends it as "mode".
		SystemInfo.mode = mode;
		AdManager.getInstance(activity).startAd(appKey, width, height,
				String.valueOf(activity.getResources().getConfiguration().orientation), this);
	}

	public void setListener(AderListener listener) {
		AdManager.setListener(listener);
	}

	public void stopService() {
		AdManager.getInstance(getContext()).reset();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		AdManager.getInstance(getContext()).onWindowVisibilityChanged(visibility, this);
	}
}
