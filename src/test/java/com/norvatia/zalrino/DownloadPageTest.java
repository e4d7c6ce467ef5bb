/*
 * Drives the in-app web page that fetches video zips. A local HTTP server on a free port sends one
 * zip for every path, but with a 404 status for /missing.zip and a paused transfer for /slow.zip.
 * The tests call the WebView's client directly and check dialogs, toasts, files and the video
 * list. startSite also reloads VideoManager, so each test begins with only the built-in video.
 * Downloads finish asynchronously, and waitFor idles the main looper between polls so posted
 * results arrive. stopSite releases any held response before stopping the server.
 */
package com.norvatia.zalrino;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvatia.common.RDDownloadFile;
import com.norvatia.common.RDDownloadFileListener;
import com.norvatia.common.RDProperties;
import com.norvatia.common.RDUIImageView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DownloadPageTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Holds the slow response after its first 1024 bytes until a test counts it down; stopSite
	 * also counts it down so no server thread stays blocked.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	private HttpServer site;
	private String base;

	/** Serves the video site's stand-in; /slow.zip sends part of the zip and then waits. */
	@Before
	public void startSite() throws Exception {
		final byte[] zip = Files.readAllBytes(Paths.get("stubs/videosite/song.zip"));
		// Port 0 lets the system pick a free port, and base is then built from the port that was
		// actually bound.
		site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		site.createContext("/", exchange -> {
			boolean slow = exchange.getRequestURI().getPath().equals("/slow.zip");
			// Every path gets the same body and declared length, and only the status differs, so
			// the 404 case still sends the zip bytes.
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing.zip") ? 404 : 200, zip.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(zip, 0, slow ? 1024 : zip.length);
				out.flush();
				if (slow) {
					// Waits at most 10 seconds, so the server thread ends even if no test releases
					// it.
					release.await(10, TimeUnit.SECONDS);
					out.write(zip, 1024, zip.length - 1024);
				}
			} catch (Exception e) {
			}
		});
		// A cached pool lets a held slow response block one thread while other requests are still
		// served.
		site.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		site.start();
		base = "http://127.0.0.1:" + site.getAddress().getPort() + "/";
		VideoManager.initContext(app);
		VideoManager.shareInstance().reloadData();
	}

	@After
	public void stopSite() {
		release.countDown();
		site.stop(0);
	}

	static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		// Polls up to 200 times at 25 ms, about 5 seconds, idling the main looper each time; the
		// final assert fails the test if the condition never held.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private WebView open(VideoWebActivity activity) {
		return HomeScreenTest.one(activity, WebView.class);
	}

	@Test
	public void zipLinkIsDownloadedUnpackedAndListed() throws Exception {
		VideoWebActivity activity = Robolectric.buildActivity(VideoWebActivity.class).setup().get();
		WebView web = open(activity);
		// The page first loads the home page from RDProperties.
		assertEquals(new RDProperties(app).getHomePage(), shadowOf(web).getLastLoadedUrl());
		WebViewClient client = shadowOf(web).getWebViewClient();
		// A progress dialog shows while a page loads and closes when it finishes.
		client.onPageStarted(web, base, null);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		client.onPageFinished(web, base);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// A .zip link is taken over: the call returns true, and the file is downloaded and
		// unpacked into the external files dir. The wait ends when the list holds the built-in
		// video plus the new one.
		assertTrue(client.shouldOverrideUrlLoading(web, base + "song.zip"));
		final File video = new File(app.getExternalFilesDir(null), "song.mp4");
		waitFor(() -> VideoManager.shareInstance().videoCount() == 2);
		assertTrue(video.exists());
		assertTrue(new File(app.getExternalFilesDir(null), "song.png").exists());
		// Only the mp4 and the png are in that directory, so no zip is left there.
		assertEquals(2, app.getExternalFilesDir(null).list().length);
		// A new home screen shows two cells, one per video.
		assertEquals(2, HomeScreenTest.one(Robolectric.buildActivity(MainActivity.class).setup().get(),
				com.norvatia.common.RDUIPageScrollView.class).getSlotCount());

		// Any other link is also taken over, but it is loaded in the same WebView.
		assertTrue(client.shouldOverrideUrlLoading(web, base + "index.html"));
		assertEquals(base + "index.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void failedDownloadShowsErrorAndAddsNothing() throws Exception {
		WebView web = open(Robolectric.buildActivity(VideoWebActivity.class).setup().get());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, base + "missing.zip");
		// A 404 gives the network error toast; the list keeps only the built-in video, and no file
		// stays behind.
		waitFor(() -> "网络出故障啦，请稍后重试。".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, VideoManager.shareInstance().videoCount());
		assertEquals(0, app.getExternalFilesDir(null).list().length);
	}

	@Test
	public void pageErrorOffersRetryAndBackGoesHome() {
		VideoWebActivity activity = Robolectric.buildActivity(VideoWebActivity.class).setup().get();
		WebView web = open(activity);
		// A page error opens a dialog whose negative button reloads the page. The first image view
		// acts as a return button that starts MainActivity and finishes the activity.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", base);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((ProgressDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shadowOf(web).getReloadInvocations());
		HomeScreenTest.find(activity.getWindow().getDecorView(), RDUIImageView.class).get(0).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cancelStopsTheDownloadAndUnpacksNothing() throws Exception {
		final List<String> heard = new ArrayList<String>();
		String zipPath = app.getExternalFilesDir(null) + "/slow.zip";
		// RDDownloadFile is driven directly with unzip on and a listener that records each
		// callback by name.
		RDDownloadFile download = new RDDownloadFile(app, base + "slow.zip", zipPath, true, "");
		download.setUnzip(true);
		download.setListener(new RDDownloadFileListener() {
			public void onDownloadStart() { heard.add("start"); }
			public void onDownloadFinished() { heard.add("finished"); }
			public void onDownloadError() { heard.add("error"); }
			public void onDownloadProgress(int value) { heard.add("progress"); }
			public void onDownloadCancel() { heard.add("cancel"); }
		});
		// Executing with no arguments starts the transfer and shows its progress dialog.
		download.execute(new String[0]);
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		// A progress call means the first 1024 bytes arrived while the server holds back the rest.
		waitFor(() -> heard.contains("progress"));
		assertTrue(dialog.isShowing());
		// The server is released only after the click, so the cancel lands in the middle of the
		// transfer.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		release.countDown();
		waitFor(() -> heard.contains("cancel"));
		// Cancelling closes the dialog, never reports finished, and unpacks nothing.
		assertFalse(dialog.isShowing());
		assertFalse(heard.contains("finished"));
		assertFalse(new File(app.getExternalFilesDir(null), "song.mp4").exists());
	}
}
