/*
 * Robolectric tests that drive the ad SDK through VideoActivity. Each case opens the player, lets
 * it start the ad, and checks what AdServer records and what reaches the listener, the ad web view
 * and the started intents. setUp routes the JVM's HTTP through a proxy at AdServer's port, so
 * requests to adserver.example are answered there and logged. AdManager keeps its state in statics
 * and a background reporter thread. clean and stop reset that state between cases, and waitFor
 * polls with the main looper idled until asynchronous work shows up.
 */
package com.meltavex.sdk.adutils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import com.meltavex.sdk.AderListener;
import com.meltavex.sdk.AderSDKView;
import com.meltavex.sdk.download.AderDownloadService;
import com.meltavex.sdk.download.FileNameUtil;
import com.meltavex.sdk.download.GzipUtils;
import com.meltavex.sdk.webView.WebViewContainer;
import com.norvatia.zalrino.VideoActivity;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import stub.AdServer;

/** The ad jobs as the player joins them, against the ad server stand-in reached through the JVM proxy. */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {
	/**
	 * Read relative to the working directory; cfg edits copies of this text for single cases.
	 */
	static final String CONFIG = read("stubs/adserver/config.json");
	AdServer server;
	Application app;
	ActivityController<VideoActivity> ctl;
	WebView web;
	final List<String> got = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		clean();
		server = new AdServer(0, CONFIG);
		// These proxy properties send every http URL the JVM opens to this server, so the SDK's
		// real host names reach it.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	@After
	public void tearDown() throws Exception {
		// stop runs inside try so the server and proxy settings are undone even when closing the
		// player fails.
		try {
			stop();
		} finally {
			server.stop();
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	static String read(String path) {
		try {
			return new String(Files.readAllBytes(Paths.get(path)), "UTF-8");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** AdManager keeps its state in statics: start each case from scratch. */
	static void clean() throws Exception {
		// Stops a running ad first, while instance is still set, before the fields are cleared
		// below.
		if (AdManager.adState != 0) AdManager.getInstance(null).reset();
		// Each field is set to null by name through reflection; renaming a field in AdManager
		// makes getDeclaredField throw NoSuchFieldException.
		for (String f : "instance mContext listener sessionTimer adConfig middleWebView".split(" ")) set(f, null);
		set("shownCount", 0);
		set("refreshCounter", 1);
		set("preClickResult", "");
		// Drops anything the previous case left queued on AdManager's main handler.
		AdManager.mainHandler.removeCallbacksAndMessages(null);
	}

	static void set(String name, Object value) throws Exception {
		Field f = AdManager.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/**
	 * Reads AdReporter's private thread from the current sessionTimer; returns null when no
	 * session exists.
	 */
	static Thread reporter() throws Exception {
		Field f = AdReporter.class.getDeclaredField("handlerThread");
		f.setAccessible(true);
		return AdManager.sessionTimer == null ? null : (Thread) f.get(AdManager.sessionTimer);
	}

	/** Closes the player (its onDestroy stops the ad) and waits for the reporter thread to end. */
	void stop() throws Exception {
		// The thread is captured before destroy and clean clear sessionTimer, so its end can still
		// be awaited.
		Thread t = reporter();
		if (ctl != null) ctl.destroy();
		ctl = null;
		clean();
		waitFor("reporter stopped", () -> t == null || !t.isAlive());
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitFor(String what, BooleanSupplier c) throws Exception {
		// Polls every 20 ms for up to 10 s (10_000_000_000 ns) and idles the main looper each time
		// so posted work runs. The assert fails only once the deadline has passed.
		for (long end = System.nanoTime() + 10_000_000_000L; ; Thread.sleep(20)) {
			idle();
			if (c.getAsBoolean()) return;
			assertTrue("timed out: " + what, System.nanoTime() < end);
		}
	}

	static String cfg(String key, String value) {
		// Replaces the first "key": "..." pair in CONFIG, so cfg("onlineFlag", "0") gives
		// "onlineFlag": "0". The value goes into a regex replacement, so $ or \ in it would be
		// read specially.
		return CONFIG.replaceFirst("\"" + key + "\": \"[^\"]*\"", "\"" + key + "\": \"" + value + "\"");
	}

	/** Opens the player; its AderSDKView's listener, put in before the ad starts, records what reaches it. */
	void start(boolean usead) throws Exception {
		// Without usead=yes in online_config the player adds no AderSDKView, as the first test
		// checks.
		if (usead) app.getSharedPreferences("online_config", 0).edit().putString("usead", "yes").commit();
		ctl = Robolectric.buildActivity(VideoActivity.class,
				new Intent(app, VideoActivity.class).putExtra("videoindex", 0).putExtra("playtype", 0)).create();
		// ad is null when usead is off, and then no listener is set.
		AderSDKView ad = (AderSDKView) find(root(), v -> v instanceof AderSDKView);
		if (ad != null) ad.setListener(new AderListener() {
			public void onReceiveAd(int n) { got.add("ok " + n); }
			public void onFailedToReceiveAd(int code, String reason) { got.add(code + " " + reason); }
		});
		ctl.start().postCreate(null).resume().visible();
	}

	void startAndLoad() throws Exception {
		start(true);
		// 100 is the id AdWebView gives its WebView. The wait also needs loadDataWithBaseURL to
		// have run.
		waitFor("ad html", () -> (web = (WebView) root().findViewById(100)) != null && html() != null);
	}

	View root() {
		return ctl.get().getWindow().getDecorView();
	}

	String html() {
		// Robolectric records the last loadDataWithBaseURL call; its data is the ad HTML.
		return shadowOf(web).getLastLoadDataWithBaseURL() == null ? null : shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	/**
	 * Depth-first search that returns the first view passing p, starting with v itself.
	 */
	static View find(View v, Predicate<View> p) {
		if (p.test(v)) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), p);
			if (f != null) return f;
		}
		return null;
	}

	/** A command from the ad page, through the ad web view's client; true when the web view does not load it. */
	boolean page(String command) {
		return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "amsg://ad/" + command);
	}

	long count(String part) {
		// Each record starts with method and URL, as the asserts below show, so part can match a
		// path or a query pair.
		return server.requests.stream().filter(r -> r.contains(part)).count();
	}

	String request(String part) throws Exception {
		// Waits for the first match, so it fails after 10 s if the SDK never sends that request.
		waitFor(part, () -> count(part) > 0);
		return server.requests.stream().filter(r -> r.contains(part)).findFirst().get();
	}

	Intent started() {
		// Takes the next started activity intent off Robolectric's record, so later calls do not
		// see it again.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void useadAddsAdViewThatFetchesConfigAndLoadsHtml() throws Exception {
		// First pass without usead: no ad view, AdManager stays idle (adState 0) and no request
		// goes out.
		start(false);
		idle();
		assertNull(find(root(), v -> v instanceof AderSDKView));
		assertEquals(0, AdManager.adState);
		assertTrue(server.requests.toString(), server.requests.isEmpty());
		stop();
		startAndLoad();
		// The config fetch is a GET whose query carries SystemInfo's params; orientation= and
		// width= are only checked to be present.
		String init = request("/confg/init");
		assertTrue(init, init.startsWith("GET http://adserver.example/confg/init?"));
		for (String p : "app_key=zalrino-demo-key height=50 mode=RELEASE_MODE orientation= width= uuid=".split(" "))
			assertTrue(p, init.contains(p));
		assertEquals(3, AdManager.maxCount);
		String h = html();
		// The page must load ad.js from adserver.example and pass app_key, _host and _path to
		// Build_ADURL.
		assertTrue(h, h.contains("<script type=\"text/javascript\" src=\"http://adserver.example/js/ad.js\">"));
		assertTrue(h, h.contains("Build_ADURL({") && h.contains("\"app_key\":\"zalrino-demo-key\""));
		assertTrue(h, h.contains("\"_host\":\"adserver.example\"") && h.contains("\"_path\":\"/ad/show\""));
	}

	@Test
	public void configErrorsReachThePlayersListener() throws Exception {
		// errorCode 4 reaches the listener as code 4 with its reason text; onlineFlag 0 below
		// arrives as code 102.
		server.config = cfg("errorCode", "4");
		start(true);
		waitFor("error 4", () -> got.contains("4 无合适广告"));
		stop();
		server.config = cfg("onlineFlag", "0");
		start(true);
		waitFor("ads off", () -> got.contains("102 广告关闭"));
		stop();
		// The log is cleared so count sees only this start. An unparseable config leaves adConfig
		// null, and the SDK asks for the config again.
		server.config = "not json";
		server.requests.clear();
		start(true);
		waitFor("asked again", () -> count("/confg/init") >= 2);
		assertNull(AdManager.adConfig);
	}

	@Test
	public void pageNotifiesLoadedOrFailed() throws Exception {
		startAndLoad();
		// loadAd supplies the ad URL. The notify with stage=loaded then gives the banner an
		// entrance animation and tells the listener "ok 1".
		page("loadAd?url=http%3A%2F%2Fadserver.example%2Fad%2F1");
		page("notify?nt=adload&stage=loaded&ssnId=S1&aId=A1");
		assertNotNull(web.getAnimation());
		assertEquals("[ok 1]", got.toString());
		// The load report (repo_type=8) goes out right away. The show report (repo_type=2) goes
		// out only after the main looper is advanced 10 seconds.
		String load = request("repo_type=8");
		assertEquals(0, count("repo_type=2"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		String show = request("repo_type=2");
		for (String r : new String[] {show, load})
			assertTrue(r, r.startsWith("GET http://adserver.example/report?") && r.contains("ad_id=A1") && r.contains("ssn_id=S1"));
		assertTrue(load, load.contains("load_time=0"));
		Object before = shadowOf(web).getLastLoadDataWithBaseURL();
		// A getadfail with reason error makes the SDK load new HTML, seen as a new
		// loadDataWithBaseURL record. Reason empty instead reaches the listener as code 7.
		page("notify?nt=getadfail&reason=error");
		idle();
		assertNotSame(before, shadowOf(web).getLastLoadDataWithBaseURL());
		page("notify?nt=getadfail&reason=empty");
		assertEquals("[ok 1, 7 广告为空]", got.toString());
	}

	@Test
	public void pageCommands() throws Exception {
		startAndLoad();
		// Returns true because the client handles amsg: itself; loadAd then loads the decoded URL
		// into the ad web view.
		assertTrue(page("loadAd?url=http%3A%2F%2Fadserver.example%2Fad%2F1"));
		assertEquals("http://adserver.example/ad/1", shadowOf(web).getLastLoadedUrl());
		// reportClick sends repo_type=3 with click_result taken from preClickResult, or 2.2.1 when
		// none is given.
		page("reportClick?preClickResult=2.2.2");
		assertTrue(request("repo_type=3").contains("&click_result=2.2.2"));
		page("reportClick");
		request("&click_result=2.2.1");
		page("openBrowser?url=http%3A%2F%2Fb.example%2F");
		Intent i = started();
		assertEquals(Intent.ACTION_VIEW + " http://b.example/", i.getAction() + " " + i.getDataString());

		// openStore with a packageName and an apk URL starts AderDownloadService and shows a
		// toast. The second identical call finds the file in the download dir and opens the
		// installer without starting a new service.
		String apk = "http://adserver.example/app.apk", store = "openStore?preClickResult=2.2.3&packageName=p.q&url=" + apk;
		page(store);
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(AderDownloadService.class.getName(), service.getComponent().getClassName());
		assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
		// Robolectric does not run started services, so the test builds one from the captured
		// intent. The apk URL also goes through the proxy, and the file holds whatever the server
		// answered.
		Robolectric.buildService(AderDownloadService.class, service).create().startCommand(0, 1);
		waitFor("installer", () -> shadowOf(app).peekNextStartedActivity() != null);
		File file = new File(AdManager.getDownloadDir(), FileNameUtil.fromUrl(apk) + ".apk");
		assertTrue(read(file.getPath()).startsWith("{\"tid\":"));
		i = started();
		assertEquals("application/vnd.android.package-archive " + file.getPath(), i.getType() + " " + i.getData().getPath());
		page(store);
		assertEquals(file.getPath(), started().getData().getPath());
		assertNull(shadowOf(app).getNextStartedService());
		// Without packageName the store URL is simply opened in a view intent.
		page("openStore?preClickResult=2.2.1&url=http%3A%2F%2Fs.example%2F");
		assertEquals("http://s.example/", started().getDataString());

		page("call?phone=123");
		i = started();
		assertEquals(Intent.ACTION_DIAL + " tel:123", i.getAction() + " " + i.getDataString());
		page("sms?phone=123&msg=hi");
		i = started();
		assertEquals(Intent.ACTION_SENDTO + " smsto:123 hi", i.getAction() + " " + i.getDataString() + " " + i.getStringExtra("sms_body"));
		page("email?title=T&msg=M&consignee=a%40b.example");
		// email is wrapped in a chooser, so the real intent is the chooser's EXTRA_INTENT.
		i = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("a@b.example T M", i.getStringArrayExtra(Intent.EXTRA_EMAIL)[0] + " "
				+ i.getStringExtra(Intent.EXTRA_SUBJECT) + " " + i.getStringExtra(Intent.EXTRA_TEXT));
		page("openMap?latitude=1.5&longitude=2.5");
		assertEquals("geo:1.5,2.5", started().getDataString());
		// startDate and endDate arrive as the long extras beginTime and endTime.
		page("calendar?title=T&notes=N&startDate=1000&endDate=2000&warnTime=5");
		i = started();
		assertEquals(Intent.ACTION_EDIT + " T N 1000 2000", i.getAction() + " " + i.getStringExtra("title") + " "
				+ i.getStringExtra("description") + " " + i.getLongExtra("beginTime", 0) + " " + i.getLongExtra("endTime", 0));

		// openWebView puts a WebViewContainer over the player. Its X button closes it, leaving it
		// gone and with no children.
		page("openWebView?url=http%3A%2F%2Fw.example%2F");
		ViewGroup over = (ViewGroup) find(root(), v -> v instanceof WebViewContainer);
		assertEquals("http://w.example/", shadowOf((WebView) find(over, v -> v instanceof WebView)).getLastLoadedUrl());
		find(over, v -> v instanceof Button && "X".contentEquals(((Button) v).getText())).performClick();
		idle();
		assertEquals(View.GONE, over.getVisibility());
		assertEquals(0, over.getChildCount());
	}

	@Test
	public void configUpdatePostsDeviceFacts() throws Exception {
		// The first start must leave this stored value as it is and send no POST; the count of 1
		// further down covers both starts.
		app.getSharedPreferences("Ader_set", 0).edit().putString("Ader_time", "1800000000000").commit();
		startAndLoad();
		assertEquals("1800000000000", app.getSharedPreferences("Ader_set", 0).getString("Ader_time", ""));
		stop();
		// An updateTime larger than the stored one makes the second start POST device facts to
		// /report once.
		server.config = cfg("updateTime", "1900000000000");
		startAndLoad();
		String post = request("POST ");
		assertEquals(1, count("POST "));
		assertTrue(post, post.startsWith("POST http://adserver.example/report "));
		Map<String, String> m = new HashMap<>();
		// The form body follows the record's last space; each k=v pair is URL-decoded.
		for (String kv : post.substring(post.lastIndexOf(' ') + 1).split("&"))
			m.put(kv.split("=")[0], URLDecoder.decode(kv.split("=")[1], "UTF-8"));
		// m is "tid", u is the install uuid, t is a 13-digit number, and d holds the device facts
		// joined as key;value with |, gzipped, then Base64-encoded.
		assertEquals("tid", m.get("m"));
		assertEquals(app.getSharedPreferences("Ader_set", 0).getString("Ader_uuid", null), m.get("u"));
		assertTrue(m.get("t").matches("\\d{13}"));
		DisplayMetrics dm = app.getResources().getDisplayMetrics();
		assertEquals("model;" + Build.MODEL + "|os;" + Build.VERSION.RELEASE + "|package;" + app.getPackageName()
				+ "|version;1.0|screen;" + dm.widthPixels + "x" + dm.heightPixels,
				GzipUtils.decompress(new String(Base64Codec.decodeBase64(m.get("d")))));
	}

	/**
	 * True only while the thread waits with an AdReporter frame on its stack, that is, paused
	 * inside the reporter.
	 */
	static boolean parked(Thread t) {
		return t.getState() == Thread.State.WAITING
				&& Arrays.stream(t.getStackTrace()).anyMatch(e -> e.getClassName().equals(AdReporter.class.getName()));
	}

	@Test
	public void hidingScreenOffAndStopService() throws Exception {
		startAndLoad();
		Thread t = reporter();
		// Hiding the window sets adState to 2 and parks the reporter. Showing it again sets 1,
		// sends repo_type=9 and queues message 1 on the main handler.
		root().dispatchWindowVisibilityChanged(View.GONE);
		assertEquals(2, AdManager.adState);
		waitFor("reporter paused", () -> parked(t));
		root().dispatchWindowVisibilityChanged(View.VISIBLE);
		assertEquals(1, AdManager.adState);
		request("repo_type=9");
		assertTrue(AdManager.mainHandler.hasMessages(1));
		// Shown again before the busy thread has reached the pause: it must not park for good.
		CountDownLatch busy = new CountDownLatch(1);
		Field handler = AdReporter.class.getDeclaredField("handler");
		handler.setAccessible(true);
		((Handler) handler.get(AdManager.sessionTimer)).post(() -> {
			try { busy.await(); } catch (InterruptedException e) { }
		});
		root().dispatchWindowVisibilityChanged(View.GONE);
		root().dispatchWindowVisibilityChanged(View.VISIBLE);
		// Once released, the reporter must report again rather than stay parked.
		busy.countDown();
		waitFor("shown again", () -> count("repo_type=9") >= 2);
		// Screen broadcasts reach SystemStateMonitor: off pauses the same way hiding does, and on
		// resumes.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		assertEquals(2, AdManager.adState);
		waitFor("reporter paused", () -> parked(t));
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		idle();
		assertEquals(1, AdManager.adState);
		((AderSDKView) find(root(), v -> v instanceof AderSDKView)).stopService();
		waitFor("reporter stopped", () -> !t.isAlive());

		// Leaving the player as a device does: the window is hidden first, then the player is
		// destroyed, and the stop wakes the parked thread.
		stop();
		startAndLoad();
		Thread hidden = reporter();
		root().dispatchWindowVisibilityChanged(View.GONE);
		waitFor("reporter paused", () -> parked(hidden));
		// Destroying the player while the thread is parked must set adState to 0 and let the
		// thread end.
		ctl.destroy();
		ctl = null;
		assertEquals(0, AdManager.adState);
		waitFor("hidden reporter stopped", () -> !hidden.isAlive());
	}
}
