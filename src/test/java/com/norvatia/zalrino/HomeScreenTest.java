/*
 * Exercises the home screen, MainActivity, through Robolectric: the grid of video cells, the page
 * dots, the play-mode switch, edit-mode deletion, back handling, the shortcut offer and page
 * snapping after a drag. download writes empty mp4 files with rising modification times and
 * reloads VideoManager's shared list, which ends with the built-in demo.mp4. setUp marks the
 * shortcut tip as seen and reloads with no downloads, so each test starts from that state. find,
 * one and cells walk the view tree and are reused by the other screen tests.
 */
package com.norvatia.zalrino;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.norvatia.common.RDUIImageView;
import com.norvatia.common.RDUIPageControl;
import com.norvatia.common.RDUIPageScrollView;
import com.norvatia.common.RDUIScrollView;
import com.norvatia.common.RDUISwitchImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// With shortcuttip set, the shortcut dialog stays closed on start;
		// firstLaunchOffersShortcutOnce clears it to see the dialog.
		app.getSharedPreferences("USER", 0).edit().putBoolean("shortcuttip", true).commit();
		download(app, 0);
	}

	/** Writes n downloaded videos, the later ones newer, and reloads the list. */
	static File[] download(Application app, int n) throws Exception {
		File[] files = new File[n];
		for (int i = 0; i < n; i++) {
			files[i] = new File(app.getExternalFilesDir(""), "v" + i + ".mp4");
			files[i].createNewFile();
			// File i gets a time of 1000000 * (i + 1) ms, so v0 is the oldest and the last one is
			// the newest.
			files[i].setLastModified(1000000L * (i + 1));
		}
		VideoManager.initContext(app);
		VideoManager.shareInstance().reloadData();
		return files;
	}

	/**
	 * Walks the tree depth first, parent before children, so get(0) is the first match in layout
	 * order.
	 */
	static <T> List<T> find(View view, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(find(((ViewGroup) view).getChildAt(i), type));
			}
		}
		return found;
	}

	static <T> T one(Activity activity, Class<T> type) {
		return find(activity.getWindow().getDecorView(), type).get(0);
	}

	/** The video cells, in slot order. */
	static ViewGroup cells(Activity activity) {
		// The scroll view's first child holds the cells, one per slot.
		return (ViewGroup) one(activity, RDUIScrollView.class).getChildAt(0);
	}

	private static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static void touch(View view, int action, float x) {
		// y stays at 5; callers vary only the action and x.
		view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 5, 0));
	}

	@Test
	public void homeScreenListsDownloadedVideosNewestFirstThenBuiltIn() throws Exception {
		File[] files = download(app, 6);
		MainActivity activity = start();
		VideoManager videos = VideoManager.shareInstance();
		// Six downloads plus the built-in video make seven: the newest file comes first and
		// demo.mp4 last.
		assertEquals(7, videos.videoCount());
		assertEquals(files[5].getAbsolutePath(), videos.getRawVideoDir(0));
		assertEquals(files[0].getAbsolutePath(), videos.getRawVideoDir(5));
		assertEquals("demo.mp4", videos.getRawVideoDir(6));
		ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(7, root.getChildCount());
		assertEquals(2, find(root, RDUISwitchImageView.class).size());
		assertNotNull(((RDUIImageView) root.getChildAt(0)).getDrawable());
		RDUIPageScrollView grid = one(activity, RDUIPageScrollView.class);
		assertEquals(7, grid.getSlotCount());
		// Six cells fit on a page, so seven cells need two pages.
		assertEquals(2, one(activity, RDUIPageControl.class).getPagecount());
		// Video 6 is the first cell of page 1: row 0, column 0.
		RDUIScrollView scroll = one(activity, RDUIScrollView.class);
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) cells(activity).getChildAt(6).getLayoutParams();
		// A page has three columns. gap is half a slot width, and a cell's left margin is gap / 2,
		// plus one slot width and one gap per column, plus preferWidth per page. For example, with
		// a 200 slot and a 100 gap, column 1 sits at 50 + 200 + 100 = 350.
		int gap = scroll.getSlotWidth() / 2;
		assertEquals(scroll.getPreferWidth() + gap / 2, lp.leftMargin);
		lp = (ViewGroup.MarginLayoutParams) cells(activity).getChildAt(4).getLayoutParams();
		assertEquals(gap / 2 + scroll.getSlotWidth() + gap, lp.leftMargin);
		// Cell 4 is in row 1, column 1. Its top margin is a quarter slot height plus one and a
		// half slot heights, so rows are one and a half slot heights apart.
		assertEquals(scroll.getSlotHeight() / 2 / 2 + scroll.getSlotHeight() * 3 / 2, lp.topMargin);
	}

	@Test
	public void pageCountRoundsUpAndKeepsOneEmptyPage() throws Exception {
		// Five downloads plus demo fill exactly one page.
		download(app, 5);
		MainActivity activity = start();
		assertEquals(1, one(activity, RDUIPageControl.class).getPagecount());
		// The manager's list is cleared by reflection, and then the second switch, edit mode,
		// rebuilds the grid: it has no slots but keeps one page.
		java.lang.reflect.Field videos = VideoManager.class.getDeclaredField("videos");
		videos.setAccessible(true);
		((List<?>) videos.get(VideoManager.shareInstance())).clear();
		find(activity.getWindow().getDecorView(), RDUISwitchImageView.class).get(1).performClick();
		assertEquals(1, one(activity, RDUIPageControl.class).getPagecount());
		assertEquals(0, one(activity, RDUIPageScrollView.class).getSlotCount());
	}

	@Test
	public void logoShowsAboutDialog() {
		ViewGroup root = (ViewGroup) ((ViewGroup) start().findViewById(android.R.id.content)).getChildAt(0);
		// Child 2 of the root is the logo.
		root.getChildAt(2).performClick();
		assertEquals("爱宝趣儿童教育平台", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void playModeCyclesAndIsRestored() {
		RDUISwitchImageView mode = one(start(), RDUISwitchImageView.class);
		// Each click moves playtype on by one modulo 3, from 0 when nothing is saved: 1, 2, 0, 1,
		// 2.
		int[] expected = { 1, 2, 0, 1, 2 };
		for (int state : expected) {
			mode.performClick();
			assertEquals(state, app.getSharedPreferences("USER", 0).getInt("playtype", -1));
		}
		// A new home screen starts at the saved random mode, so one click wraps to loop.
		one(start(), RDUISwitchImageView.class).performClick();
		assertEquals(0, app.getSharedPreferences("USER", 0).getInt("playtype", -1));
	}

	@Test
	public void editModeDeletesDownloadedVideosOnly() throws Exception {
		File[] files = download(app, 3);
		MainActivity activity = start();
		// In edit mode each cell gets a second child. With three downloads, the built-in video
		// sits in cell 3.
		find(activity.getWindow().getDecorView(), RDUISwitchImageView.class).get(1).performClick();
		assertEquals(2, ((ViewGroup) cells(activity).getChildAt(0)).getChildCount());
		cells(activity).getChildAt(3).performClick();
		// Confirming a delete of the built-in video only shows a toast, and the count stays at
		// four.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("内置的视频不能删除哦!", ShadowToast.getTextOfLatestToast());
		assertEquals(4, VideoManager.shareInstance().videoCount());

		// The newest video in the first cell, then the next one in the first cell that still
		// shows a video: each delete removes the confirmed file and only it.
		for (int kept = 2; kept >= 1; kept--) {
			ViewGroup grid = cells(activity);
			int cell = 0;
			while (((ViewGroup) grid.getChildAt(cell)).getChildCount() == 0) {
				cell++;
			}
			grid.getChildAt(cell).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("确认删除该视频吗？", shadowOf(dialog).getMessage());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			for (int f = 0; f < files.length; f++) {
				// Files below index kept must still exist and the others must be gone; with newest
				// first, v2 is deleted first, then v1.
				assertEquals(f < kept, files[f].exists());
			}
		}
		// One download and the built-in video remain in two cells, still in edit mode.
		assertEquals(2, VideoManager.shareInstance().videoCount());
		assertEquals(2, cells(activity).getChildCount());
		assertEquals(2, ((ViewGroup) cells(activity).getChildAt(0)).getChildCount());
	}

	@Test
	public void cellClickStartsPlayerAndFinishes() {
		// The saved playtype and the clicked cell's index go to the player, and the home screen
		// finishes.
		app.getSharedPreferences("USER", 0).edit().putInt("playtype", 2).commit();
		MainActivity activity = start();
		cells(activity).getChildAt(0).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(0, started.getIntExtra("videoindex", -1));
		assertEquals(2, started.getIntExtra("playtype", -1));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void secondBackWithinThreeSecondsGoesHome() {
		MainActivity activity = start();
		// The first back press only shows a toast; a second one right after sends the launcher a
		// home intent.
		activity.onBackPressed();
		assertEquals("再按一次退出爱宝趣", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		activity.onBackPressed();
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void firstLaunchOffersShortcutOnce() {
		// Clearing USER removes shortcuttip, so the dialog appears. Confirming it broadcasts an
		// install-shortcut intent whose inner intent resolves to MainActivity.
		app.getSharedPreferences("USER", 0).edit().clear().commit();
		start();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否添加快捷方式到桌面？", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent sent = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", sent.getAction());
		assertEquals("爱宝趣", sent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertEquals("com.zalrino.quweitongyao:drawable/ic_launcher",
				((Intent.ShortcutIconResource) sent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE)).resourceName);
		Intent shortcut = sent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(Intent.ACTION_MAIN, shortcut.getAction());
		assertEquals(MainActivity.class.getName(), shortcut.resolveActivity(app.getPackageManager()).getClassName());
		// After the reset, the next start shows no alert, so the offer is not repeated.
		ShadowAlertDialog.reset();
		start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void restartRebuildsGridOnlyWhenCountChanged() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		RDUIPageScrollView before = one(controller.get(), RDUIPageScrollView.class);
		// A restart with the same video count keeps the same grid object; after one more download
		// the restart builds a new grid with two slots.
		controller.pause().stop().restart().start().resume();
		assertSame(before, one(controller.get(), RDUIPageScrollView.class));
		download(app, 1);
		controller.pause().stop().restart().start().resume();
		assertEquals(2, one(controller.get(), RDUIPageScrollView.class).getSlotCount());
	}

	@Test
	public void releaseBeyondQuarterPageMovesOnePageAndDotsFollow() throws Exception {
		// Twelve downloads plus demo make thirteen videos, or three pages.
		download(app, 12);
		MainActivity activity = start();
		RDUIScrollView scroll = one(activity, RDUIScrollView.class);
		RDUIPageControl dots = one(activity, RDUIPageControl.class);
		int width = scroll.getMeasuredWidth();
		assertTrue(width > 0);
		// A fifth of a page is under the quarter-page threshold, so the release snaps back to page
		// 0; a drag of two pages moves only one page.
		scroll.scrollTo(width / 5, 0);
		touch(scroll, MotionEvent.ACTION_UP, 0);
		assertEquals(0, scroll.getCurpagecount());
		scroll.scrollTo(width * 2, 0);
		touch(scroll, MotionEvent.ACTION_UP, 0);
		assertEquals(1, scroll.getCurpagecount());
		assertEquals(1, dots.getCurpageindex());

		// Past the last page the snap stays on it, and before the first it stays on page 0.
		java.lang.reflect.Field x = View.class.getDeclaredField("mScrollX");
		x.setAccessible(true);
		scroll.setCurpagecount(2);
		x.setInt(scroll, width * 3);
		touch(scroll, MotionEvent.ACTION_UP, 0);
		assertEquals(2, scroll.getCurpagecount());
		scroll.setCurpagecount(0);
		x.setInt(scroll, -width);
		touch(scroll, MotionEvent.ACTION_UP, 0);
		assertEquals(0, scroll.getCurpagecount());

		// A tap on the right edge of the dots moves one page forward, and a tap on the left edge
		// one page back.
		touch(dots, MotionEvent.ACTION_DOWN, dots.getWidth() - 1);
		assertEquals(1, dots.getCurpageindex());
		touch(dots, MotionEvent.ACTION_DOWN, 0);
		assertEquals(0, dots.getCurpageindex());
		// After two taps to page 2, a short drag back snaps to page 2 again.
		touch(dots, MotionEvent.ACTION_DOWN, dots.getWidth() - 1);
		touch(dots, MotionEvent.ACTION_DOWN, dots.getWidth() - 1);
		// From page 2, pulling back a tenth of a page stays under the quarter threshold, so the
		// release snaps to page 2 again.
		scroll.scrollTo(width * 2 - width / 10, 0);
		touch(scroll, MotionEvent.ACTION_UP, 0);
		assertEquals(2, scroll.getCurpagecount());
	}
}
