/*
 * Loads app.properties from the assets once, at construction, and exposes fixed settings from it,
 * along with values fetched by key from MobclickAgent config parameters. If the asset cannot be
 * read, the Properties field becomes null and each getter returns its fallback instead.
 */
package com.norvatia.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class RDProperties {

	private Properties mproperties = new Properties();
	private Context context;

	public RDProperties(Context context) {
		try {
			InputStream inputStream = context.getAssets().open("app.properties");
			mproperties.load(inputStream);
			inputStream.close();
		} catch (IOException e) {
			mproperties = null;
		}
		this.context = context;
	}

	public int getAppVersion() {
		// Stays 0 if the package manager cannot find this package name.
		int versionCode = 0;

		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e1) {
		}
		return versionCode;
	}

	// 数值优先按照版本来,然后是全局,然后是“”
	public String getValueFromMobclick(String key) {
		// The versioned key is tried first: with versionCode 12, key usead is looked up as
		// usead@12. A null or empty result falls back to the plain key, and a null from that
		// lookup becomes an empty string, so callers never get null.
		String value = MobclickAgent.getConfigParams(context, key + "@" + getAppVersion());
		if ((value != null) && (value.length() > 0)) {
			Log.d("test", "get from version " + value);
		} else {
			value = MobclickAgent.getConfigParams(context, key);
			if (value != null) {
				Log.d("test", "get from global " + value);
			} else {
				value = "";
			}
		}
		return value;
	}

	public boolean usead() {
		String usead = getValueFromMobclick("usead");
		Log.d("test", "usead :" + usead);
		// Matches yes in any letter case; any other value, including an empty one, gives false.
		return usead.equalsIgnoreCase("yes");
	}

	public int getDianjinId() {
		return mproperties == null ? 0 : Integer.parseInt(mproperties.getProperty("dianjinid"));
	}

	public String getDianjinKey() {
		return mproperties == null ? null : mproperties.getProperty("dianjinkey");
	}

	public String getAderId() {
		return mproperties == null ? "" : mproperties.getProperty("aderid");
	}

	public String getHomePage() {
		return mproperties == null ? "" : mproperties.getProperty("homepage");
	}
}
