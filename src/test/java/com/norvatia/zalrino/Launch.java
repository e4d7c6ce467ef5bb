package com.norvatia.zalrino;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;

import com.norvatia.common.RDUIPageScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a device would: resolves the MAIN/LAUNCHER activity from the manifest through
 * the PackageManager, starts it and prints what the home screen shows. Not part of the test run;
 * see README for the command.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		ActivityInfo info = context.getPackageManager().resolveActivity(intent, 0).activityInfo;
		intent.setClassName(context, info.name);
		Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent)
				.setup().get();
		System.out.println("started " + info.name + " (" + info.loadLabel(context.getPackageManager()) + ")");
		print(activity.getWindow().getDecorView(), "");
	}

	private static void print(View view, String indent) {
		String extra = view instanceof RDUIPageScrollView
				? " video cells: " + ((RDUIPageScrollView) view).getSlotCount() : "";
		System.out.println(indent + view.getClass().getSimpleName() + extra);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
