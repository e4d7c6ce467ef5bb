package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics service's client, with only the calls the app makes. The online
 * parameters live in the app's SharedPreferences file "online_config"; storing usead=yes there
 * turns ads on, as the service would. The other calls only log.
 */
public class MobclickAgent {

	public static void onResume(Context context) {
		Log.d("MobclickAgent", "onResume " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.d("MobclickAgent", "onPause " + context.getClass().getName());
	}

	public static void updateOnlineConfig(Context context) {
		Log.d("MobclickAgent", "updateOnlineConfig");
	}

	/**
	 * The stored value of the online parameter, or "" when there is none.
	 */
	public static String getConfigParams(Context context, String key) {
		return context.getSharedPreferences("online_config", Context.MODE_PRIVATE).getString(key, "");
	}
}
