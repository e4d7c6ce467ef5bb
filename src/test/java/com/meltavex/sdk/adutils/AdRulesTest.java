/*
 * Checks rules of the ad layer through its static entry points: Base64Codec against the JDK
 * encoder, the query string AdManager.buildUrl makes for each report type, the listener calls from
 * handleErrorCode, and the refresh timer set after failed web-view loads. The tests share static
 * AdManager and SystemInfo state. tearDown resets that state after each test through
 * AdJobsTest.clean and by nulling SystemInfo.params.
 */
package com.meltavex.sdk.adutils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.webkit.WebView;
import com.meltavex.sdk.AderListener;
import com.meltavex.sdk.systeminfo.SystemInfo;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {
	/**
	 * Static fields set by one test would otherwise still be set when the next test starts.
	 */
	@After
	public void tearDown() throws Exception {
		AdJobsTest.clean();
		SystemInfo.params = null;
	}

	@Test
	public void base64CodecMatchesJdk() {
		// A fixed seed gives the same random input on every run, so a failure reproduces.
		Random r = new Random(1);
		// Lengths 1 to 6 cover each remainder of length modulo 3 twice, so both padding forms and
		// the unpadded case are hit; 37 to 39 repeat the three remainders with longer input.
		for (int n : new int[] {1, 2, 3, 4, 5, 6, 37, 38, 39}) {
			byte[] b = new byte[n];
			r.nextBytes(b);
			String s = "";
			// Maps each byte into the printable range 32 to 95, so the String overload gets plain
			// ASCII text; for example byte -1 gives 32 + 63 = 95.
			for (int i = 0; i < b.length; i++) s += (char) (32 + (b[i] & 63));
			String jdk = Base64.getEncoder().encodeToString(b), sj = Base64.getEncoder().encodeToString(s.getBytes());
			assertEquals(jdk, Base64Codec.encodeBase64(b));
			assertEquals(sj, Base64Codec.encodeBase64(s));
			// Decoding is checked from a String and from a byte array, and each must give back the
			// original bytes.
			assertArrayEquals(b, Base64Codec.decodeBase64(jdk));
			assertArrayEquals(s.getBytes(), Base64Codec.decodeBase64(sj.getBytes()));
		}
	}

	@Test
	public void buildUrlFieldsPerReportType() throws Exception {
		// buildUrl puts the SystemInfo.params entries first and the ad fields after them, and
		// form-encodes every value: the space becomes + and & becomes %26.
		SystemInfo.params = new HashMap<>();
		SystemInfo.params.put("k", "a b");
		AdJobsTest.set("adId", "A&1");
		AdJobsTest.set("ssnId", "S 1");
		AdJobsTest.set("preClickResult", "2.2.3");
		AdJobsTest.set("loadTimeSec", 4L);
		// p is the base URL plus the params entry; id is the part shared by every non-zero report
		// type.
		String p = "http://h/r?k=a+b", id = "&ad_id=A%261&repo_type=";
		// Type 1 reports repo_type 2 with pre_click_result, type 2 reports 3 with click_result,
		// and type 3 reports 8 with load_time before pre_click_result; types 9 and 10 keep their
		// number and carry only the session id.
		assertEquals(p + id + "2&ssn_id=S+1&pre_click_result=2.2.3", AdManager.buildUrl("http://h/r", 1));
		assertEquals(p + id + "3&ssn_id=S+1&click_result=2.2.3", AdManager.buildUrl("http://h/r", 2));
		assertEquals(p + id + "8&ssn_id=S+1&load_time=4&pre_click_result=2.2.3", AdManager.buildUrl("http://h/r", 3));
		assertEquals(p + id + "9&ssn_id=S+1", AdManager.buildUrl("http://h/r", 9));
		assertEquals(p + id + "10&ssn_id=S+1", AdManager.buildUrl("http://h/r", 10));
		// Type 0 adds nothing after the params.
		assertEquals(p, AdManager.buildUrl("http://h/r", 0));
	}

	@Test
	public void handleErrorCodeCodes() {
		List<String> got = new ArrayList<>();
		// The listener records each failure as code plus message, so the order and text of all
		// reports compare as one string.
		AdManager.setListener(new AderListener() {
			public void onReceiveAd(int n) {}
			public void onFailedToReceiveAd(int c, String s) { got.add(c + " " + s); }
		});
		// Code 0 is success: it returns true and calls no listener.
		assertTrue(AdManager.handleErrorCode("0"));
		assertTrue(got.isEmpty());
		// Each of the ten other codes returns false and makes one listener call, giving the ten
		// entries below.
		for (String c : "1 2 3 4 5 6 7 8 9 102".split(" ")) assertFalse(AdManager.handleErrorCode(c));
		assertEquals("[1 参数错误, 2 服务端错误, 3 应用被冻结, 4 无合适广告, 5 应用账户不存在, 6 频繁请求, 7 广告为空, 8 广告关闭, 8 其他错误, 102 广告关闭]",
				got.toString());
	}

	@Test
	public void refreshCounterAgainstMaxCount() throws Exception {
		AdManager manager = AdManager.getInstance(RuntimeEnvironment.getApplication());
		WebView w = new WebView(RuntimeEnvironment.getApplication());
		// The expected delays [0, 0, 30000, 0] show the pattern: the first two failures refresh at
		// once, the third, which reaches maxCount 3, waits the full 30000 ms interval, and the
		// count then starts over.
		AdManager.adState = 1;
		AdManager.maxCount = 3;
		AdManager.refreshIntervalMillis = 30000;
		List<String> when = new ArrayList<>();
		for (int i = 0; i < 4; i++) {
			manager.handleWebMessage("", WebViewJsEvent.FAILED_WEBVIEW_JS, w, WebAdType.web_small_type);
			// Message 1 on the main handler is the pending refresh. Its delay is read as the
			// paused main looper's next task time minus now. The message is then removed so that
			// the next failure schedules a new one.
			assertTrue(AdManager.mainHandler.hasMessages(1));
			when.add(String.valueOf(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis()));
			AdManager.mainHandler.removeMessages(1);
		}
		assertEquals("[0, 0, 30000, 0]", when.toString());
	}
}
