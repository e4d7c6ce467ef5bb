/*
 * Checks three helpers of the common package under Robolectric. RDUIUtils places a scroll view and
 * images by fractions of the parent's size. RDProperties reads online config, and a key with @
 * plus the app version wins over the plain key. RDContext.extractFolder refuses a file that is not
 * a zip.
 */
package com.norvatia.common;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void utilsAddScrollViewAndImages() {
		RDUIRelativeLayout parent = new RDUIRelativeLayout(activity);
		parent.setLayoutParams(new RelativeLayout.LayoutParams(900, 600));
		RDUIPageScrollView scroll = RDUIUtils.loadScrollView(activity, parent, 0, 0, 1, 1, 2);
		assertSame(scroll, parent.getChildAt(0));
		// A 900 by 600 parent gives slots 900 / 4.5 = 200 wide and 510 / 4.5, about 113, high,
		// each to within one pixel.
		assertEquals(900 / 4.5, scroll.getSlotWidth(), 1);
		assertEquals(510 / 4.5, scroll.getSlotHeight(), 1);
		RDUIUtils.loadImage(activity, parent, "logo.png", 0.5, 0.5, 0.25, 0.25);
		RDUIImageView image = (RDUIImageView) parent.getChildAt(1);
		assertNotNull(image.getDrawable());
		// The left fraction 0.5 of the 900-pixel parent gives a left margin of 450.
		assertEquals(450, ((RelativeLayout.LayoutParams) image.getLayoutParams()).leftMargin);
		RDUIUtils.loadImage(activity, scroll, "logo.png", 1, 2, 2);
		// Loading an image into the scroll view adds one slot to it.
		assertEquals(1, scroll.getSlotCount());
	}

	@Test
	public void versionedOnlineValueComesBeforePlainOne() {
		SharedPreferences online = activity.getSharedPreferences("online_config", 0);
		RDProperties properties = new RDProperties(activity);
		assertFalse(properties.usead());
		online.edit().putString("usead", "YES").commit();
		assertTrue(properties.usead());
		// The versioned key holding no overrides the plain key's YES.
		online.edit().putString("usead@" + properties.getAppVersion(), "no").commit();
		assertFalse(properties.usead());
		// getDianjinId returns 1000 when no online value is set for it.
		assertEquals(1000, properties.getDianjinId());
	}

	@Test
	public void unreadableZipIsRefused() throws Exception {
		File zip = new File(activity.getExternalFilesDir(null), "bad.zip");
		FileOutputStream out = new FileOutputStream(zip);
		out.write("not a zip".getBytes());
		out.close();
		assertFalse(RDContext.extractFolder(zip.getPath()));
	}
}
