package com.meltavex.sdk.systeminfo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.meltavex.sdk.AderDevMode;
import com.meltavex.sdk.meta.InfoItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * The request parameters and device facts, kept in statics.
 */
public final class SystemInfo {
	public static String appKey, adWidth, adHeight, orientation;
	public static float density;
	/** Set by AderSDKView.startService. */
	public static AderDevMode mode;
	/** The request parameters; null until collect has run. */
	public static HashMap<String, String> params;
	/** Holds "uuid1", the per-install id. */
	public static HashMap<String, String> infoMap = new HashMap<String, String>();

	/**
	 * Reads the density and the install's uuid (made and kept in "Ader_set" on first use), then
	 * rebuilds params.
	 */
	public void collect(Activity activity) {
		density = activity.getResources().getDisplayMetrics().density;
		SharedPreferences spf = activity.getSharedPreferences("Ader_set", Context.MODE_PRIVATE);
		String uuid = spf.getString("Ader_uuid", null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			spf.edit().putString("Ader_uuid", uuid).commit();
		}
		infoMap.put("uuid1", uuid);
		rebuildParams();
	}

	public static void rebuildParams() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("app_key", appKey);
		map.put("width", adWidth);
		map.put("height", adHeight);
		map.put("orientation", orientation);
		map.put("mode", String.valueOf(mode));
		map.put("uuid", infoMap.get("uuid1"));
		params = map;
	}

	/**
	 * Device facts: model, OS version, package, app version and screen size in pixels.
	 */
	public static List<InfoItem> collectInfo(Context context) {
		List<InfoItem> infos = new ArrayList<InfoItem>();
		infos.add(new InfoItem("model", Build.MODEL));
		infos.add(new InfoItem("os", Build.VERSION.RELEASE));
		infos.add(new InfoItem("package", context.getPackageName()));
		String version = null;
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		infos.add(new InfoItem("version", version));
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		infos.add(new InfoItem("screen", dm.widthPixels + "x" + dm.heightPixels));
		return infos;
	}
}
