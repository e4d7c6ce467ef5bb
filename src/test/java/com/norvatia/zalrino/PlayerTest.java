/*
 * Checks the player, VideoActivity, started with videoindex and playtype extras. The tests cover
 * playing the built-in video after it is copied out, what plays next on completion in each mode,
 * the resume position, and the ways back to the home screen. play builds and starts the activity.
 * It then waits through shown and DownloadPageTest.waitFor until the Robolectric video view has a
 * URI, because the player picks its file off the UI thread.
 */
package com.norvatia.zalrino;

import static com.norvatia.zalrino.HomeScreenTest.download;
import static com.norvatia.zalrino.HomeScreenTest.one;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.norvatia.common.RDUIImageView;
import com.norvatia.common.RDUIVideoView;
import com.meltavex.sdk.AderSDKView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		download(app, 0);
	}

	private ActivityController<VideoActivity> play(int index, int playtype) throws Exception {
		Intent intent = new Intent(app, VideoActivity.class).putExtra("videoindex", index).putExtra("playtype", playtype);
		ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class, intent).setup();
		shown(controller.get(), uri -> true);
		return controller;
	}

	/** A play finds its video off the UI thread: waits until the player has one that passes the check. */
	private static String shown(VideoActivity activity, Predicate<String> check) throws Exception {
		// Both the URI being set and the check must hold; waitFor idles the main looper so a
		// result posted from the background reaches the view.
		DownloadPageTest.waitFor(() -> video(activity).getVideoURIString() != null && check.test(video(activity).getVideoURIString()));
		return video(activity).getVideoURIString();
	}

	private static ShadowVideoView video(VideoActivity activity) {
		return shadowOf(one(activity, RDUIVideoView.class));
	}

	@Test
	public void playsBuiltInVideoFullScreenAndLoops() throws Exception {
		download(app, 1);
		// The built-in video plays from a copy under inline in the external files dir.
		String inline = app.getExternalFilesDir("") + "/inline/demo.mp4";
		// The first play copies the built-in video out, and the UI thread does not wait for it.
		ActivityController<VideoActivity> first;
		// setup returns while this thread holds the shared VideoManager's lock, and the copied
		// file does not exist yet.
		synchronized (VideoManager.shareInstance()) {
			first = Robolectric.buildActivity(VideoActivity.class, new Intent(app, VideoActivity.class).putExtra("videoindex", 1)).setup();
			assertFalse(new File(inline).exists());
		}
		VideoActivity activity = first.get();
		shown(activity, inline::equals);
		assertEquals("第一次加载较慢，稍等片刻", ShadowToast.getTextOfLatestToast());
		// The copy has the asset's size, and the built-in video plays in START state and fills the
		// display.
		assertEquals(new File(inline).length(), new File("src/main/assets/demo.mp4").length());
		assertEquals(inline, video(activity).getVideoURIString());
		assertEquals(ShadowVideoView.START, video(activity).getCurrentVideoState());
		RDUIVideoView view = one(activity, RDUIVideoView.class);
		assertEquals(activity.getResources().getDisplayMetrics().widthPixels, view.getMeasuredWidth());
		assertEquals(activity.getResources().getDisplayMetrics().heightPixels, view.getMeasuredHeight());
		// No ad view is added to the player.
		assertTrue(HomeScreenTest.find(activity.getWindow().getDecorView(), AderSDKView.class).isEmpty());
		// With no playtype extra, a completion plays the same video again.
		video(activity).getOnCompletionListener().onCompletion(null);
		assertEquals(inline, video(activity).getVideoURIString());
	}

	@Test
	public void orderWrapsToFirstAndRandomPicksAVideo() throws Exception {
		File[] files = download(app, 1);
		// In order mode, index 1 is demo.mp4, the last video, so a completion wraps to index 0,
		// the download, and the next one returns to demo.
		VideoActivity order = play(1, 1).get();
		video(order).getOnCompletionListener().onCompletion(null);
		assertEquals(files[0].getAbsolutePath(), shown(order, files[0].getAbsolutePath()::equals));
		video(order).getOnCompletionListener().onCompletion(null);
		assertTrue(shown(order, uri -> uri.endsWith("/inline/demo.mp4")).endsWith("/inline/demo.mp4"));

		// Random mode only has to land on one of the two videos.
		VideoActivity random = play(0, 2).get();
		video(random).getOnCompletionListener().onCompletion(null);
		List<String> both = Arrays.asList(files[0].getAbsolutePath(), app.getExternalFilesDir("") + "/inline/demo.mp4");
		assertTrue(both.contains(shown(random, both::contains)));
	}

	@Test
	public void resumeContinuesAtPausedPosition() throws Exception {
		ActivityController<VideoActivity> controller = play(0, 0);
		RDUIVideoView view = one(controller.get(), RDUIVideoView.class);
		// Pausing keeps position 1500; a seek to 0 while paused is undone by resume, which seeks
		// back and starts playing again.
		view.seekTo(1500);
		controller.pause();
		assertEquals(ShadowVideoView.PAUSE, video(controller.get()).getCurrentVideoState());
		view.seekTo(0);
		controller.resume();
		assertEquals(1500, view.getCurrentPosition());
		assertEquals(ShadowVideoView.START, video(controller.get()).getCurrentVideoState());
	}

	@Test
	public void returnButtonAndBackGoHome() throws Exception {
		VideoActivity activity = play(0, 0).get();
		// The first image view is the return button.
		HomeScreenTest.find(activity.getWindow().getDecorView(), RDUIImageView.class).get(0).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
		VideoActivity other = play(0, 0).get();
		// Back does the same as the return button: it starts MainActivity and finishes the player.
		other.onBackPressed();
		assertEquals(MainActivity.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
		assertTrue(other.isFinishing());
	}
}
