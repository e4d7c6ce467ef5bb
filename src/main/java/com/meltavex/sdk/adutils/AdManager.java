/*
 * Runs one banner ad inside a host view, using mostly static state and a singleton that only hosts
 * the listener callbacks. startAd checks permissions, records the size and orientation, adds the
 * container web view and sets adState to 3. onWidthChanged then clamps the width, sets adState to
 * 1 and starts an AdReporter. The ad page sends "amsg" commands through handleWebMessage to
 * handleJsUrl, which opens intents, downloads packages or reports success or failure; success and
 * failure schedule refresh message 1 on mainHandler. Visibility changes pause (state 2) or resume
 * polling, and reset returns everything to idle.
 */
package com.meltavex.sdk.adutils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.meltavex.sdk.AderListener;
import com.meltavex.sdk.AderSDKView;
import com.meltavex.sdk.download.AderDownloadItem;
import com.meltavex.sdk.download.AderDownloadService;
import com.meltavex.sdk.webView.OnWidthChangedListener;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

/**
 * AdManager类是整个应用的主要业务逻辑处理类， 负责启动每次的广告请求服务，响应各种按钮点击事件以及生命周期中的各阶段事件
 * 
 */
public class AdManager implements OnWidthChangedListener {
	/**
	 * Runs only from getInstance, so the static mContext comes from the first caller after class
	 * load or after reset.
	 */
	private AdManager(Context context) {
		super();
		mContext = context;
	}

	/** 广告状态对应的常量 */
	private static int stateIdle;

	private static int stateLoading = 1;
	private static int stateShowing = 2;

	private static int stateClosed = 3;

	/**
	 * 0 picks a random style index 0..3 from nextInt(4); any other value n selects style n-1. For
	 * example, 2 selects style 1.
	 */
	static int viewType = 0;

	/**
	 * Every call on it is guarded for null. reset clears it, so it must be set again after a
	 * reset.
	 */
	private static AderListener listener;

	private static int eventInit;

	private static int eventShown = 1, eventHidden = 2;

	private static int eventClose = 4, eventTimeout = 5;

	private static final int versionCode = 1;

	private static final int buildNumber = 110;

	/**
	 * Whole seconds from requestStartMillis to handleSuccess, truncated by integer division (2500
	 * ms gives 2). buildUrl sends it as load_time for type 3.
	 */
	private static long loadTimeSec;

	/**
	 * Set when a /loadAd command starts loading the ad URL.
	 */
	private static long requestStartMillis;

	private static final String channelName = "mahua";

	private static int eventDetach = 9;

	private static int eventReady = 10;

	private static int eventLoaded = 3;

	/**
	 * 86,400,000 ms. Used to detect that the view became visible again a day or more after the
	 * session started.
	 */
	private static long oneDayMillis = 24 * 60 * 60 * 1000; // 一天的毫秒值

	/**
	 * startAd, /openWebView and getDownloadDir cast or dereference it, so it must be an Activity
	 * and non-null while the ad runs. reset sets it to null.
	 */
	public static Context mContext;

	// adId
	private static String ssnId = "", adId = "";

	// / 广告条位配置信息
	public static com.meltavex.sdk.meta.AdConfig adConfig;

	// / 广告状态. 0:default/destroyed/unstart, 1:started, 2:paused, 3:attached
	// to view
	public static int adState = 0;

	// / 当前已刷新广告次数
	private static int refreshCounter = 1;

	// / 当前已显示广告个数
	private static int shownCount = 0;

	/** 日志报告 */
	public static AdReporter sessionTimer;

	// / 最近一次打开界面的时间
	private static long lastSessionMillis = 0;

	/**
	 * adState uses literal values: 0 idle, 1 polling, 2 paused, 3 started and waiting for the
	 * first width callback. reset nulls this field so the next getInstance builds a new manager.
	 */
	private static AdManager instance = null;

	/**
	 * handleFailure retries immediately only while refreshCounter (starting at 1) is below this
	 * value, so 0 or 1 means no immediate retries.
	 */
	static int maxCount = 0; // 最大刷新次数
	/**
	 * Passed as-is to sendEmptyMessageDelayed, so it is in milliseconds. Unlike the config
	 * interval, it is not multiplied by 1000.
	 */
	static int refreshIntervalMillis = 0; // 刷新间隔时间

	private static final int resultOk = 0;

	private static final String mailChooserTitle = "请选择邮箱";

	private static final String bondKey = "bond";

	/**
	 * Filled from the ad's commands and set to "2.2.1" when a command leaves it absent or empty.
	 * buildUrl sends it as pre_click_result or click_result.
	 */
	private static String preClickResult = "";

	/**
	 * Created by createWebView in startAd and sized in onWidthChanged. loadAdHtml writes into it;
	 * reset drops it.
	 */
	private static com.meltavex.sdk.webView.AdContainerView adWebView;

	private File cacheDir;

	/**
	 * Holds at most one in-page web view. /openWebView only builds one while this is null, and
	 * both close paths null it again.
	 */
	private static com.meltavex.sdk.webView.WebViewContainer middleWebView;

	/**
	 * handleWake resumes polling only when the last visibility change was VISIBLE.
	 */
	Boolean isVisible = false; // 是否可见的标识

	/**
	 * 初始化一个AdManager（单例）
	 */
	public static AdManager getInstance(Context context) {
		// The class lock makes concurrent first calls share one instance. The context passed by
		// later calls is ignored until reset clears the instance.
		synchronized (AdManager.class) {
			if (instance == null) {
				instance = new AdManager(context);
			}
		}

		return instance;
	}

	/**
	 * 获取到请求广告消息之后，对各种错误码进行分析处理
	 */
	public static Boolean handleErrorCode(String code) {
		Boolean isSuccess;
		String result = null;

		// Integer.parseInt throws NumberFormatException for non-numeric codes. Only a value of 0
		// (including "00") counts as success and notifies no one.
		if (Integer.parseInt(code) == 0) { // 返回值为0，说明获得广告请求成功，不需
											// 要后续的流程
			isSuccess = true;
		} else {
			isSuccess = false;
			switch (Integer.parseInt(code)) {
			case 1:
				result = "参数错误";
				break;
			case 2:
				result = "服务端错误";
				break;
			case 3:
				result = "应用被冻结";
				break;
			case 4:
				result = "无合适广告";
				break;
			case 5:
				result = "应用账户不存在";
				break;
			case 6:
				result = "频繁请求";
				break;
			case 7:
				result = "广告为空";
				break;
			case 102:
			case 8:
				result = "广告关闭";
				break;
			}

			// Codes 1-8 and 102 reach the listener unchanged; 102 carries the same text as 8. Any
			// other nonzero code, such as "9", is reported as 8 with the generic message.
			if (result != null) {
				if (listener != null) {
					listener.onFailedToReceiveAd(Integer.parseInt(code), result);
				}

			} else {
				if (listener != null) {
					listener.onFailedToReceiveAd(8, "其他错误");
				}
			}
		}

		return isSuccess;
	}

	/**
	 * Appends "?" and then key=encoded&value pairs in map iteration order, removing the final '&'.
	 * For example {a=1, b="x y"} gives "url?a=1&b=x+y". A null map leaves "url?", while an empty
	 * map makes the substring strip the "?" itself, leaving "url".
	 */
	public static String appendParams(String urlString) {
		String result = urlString;

		result = result + "?";
		if (com.meltavex.sdk.systeminfo.SystemInfo.params != null) {
			Iterator it = com.meltavex.sdk.systeminfo.SystemInfo.params.entrySet()
					.iterator();
			Map.Entry entry;
			String key;
			String value;
			while (it.hasNext()) {
				entry = (Map.Entry) it.next();
				key = (String) entry.getKey();
				value = (String) entry.getValue();

				result = result + key + "=" + URLEncoder.encode(value) + "&";

			}

			result = result.substring(0, result.length() - 1);
		}
		return result;
	}

	/**
	 * 根据不同的请求数据类型，获取组装不同的URL请求字符串
	 */
	public static String buildUrl(String url, int requestDataType) {
		// The type maps to repo_type: 1 to 2, 2 to 3, 3 to 8, 9 to 9 and 10 to 10; any other type
		// returns only the system parameters. Type 2 sends the click value under click_result
		// instead of pre_click_result. Type 3 adds load_time. The appended part always begins with
		// "&", even straight after "?".
		String result = appendParams(url);

		// An empty click value is still sent, as an empty parameter.
		String httpResult = "";
		if (preClickResult != null && !preClickResult.equals("")) {
			httpResult = preClickResult;
		}
		switch (requestDataType) {
		case 1:

			result += "&ad_id=" + URLEncoder.encode(adId) + "&repo_type=" + "2"
					+ "&ssn_id=" + URLEncoder.encode(ssnId)
					+ "&pre_click_result=" + URLEncoder.encode(httpResult);
			break;
		case 2:
			result += "&ad_id=" + URLEncoder.encode(adId) + "&repo_type=" + "3"
					+ "&ssn_id=" + URLEncoder.encode(ssnId) + "&click_result="
					+ URLEncoder.encode(httpResult);
			break;
		case 3:
			result += "&ad_id=" + URLEncoder.encode(adId) + "&repo_type=" + "8"
					+ "&ssn_id=" + URLEncoder.encode(ssnId) + "&load_time="
					+ URLEncoder.encode(String.valueOf(loadTimeSec))
					+ "&pre_click_result=" + URLEncoder.encode(httpResult);
			break;
		case 9:
			result += "&ad_id=" + URLEncoder.encode(adId) + "&repo_type=" + "9"
					+ "&ssn_id=" + URLEncoder.encode(ssnId);
			break;
		case 10:
			result += "&ad_id=" + URLEncoder.encode(adId) + "&repo_type=" + "10"
					+ "&ssn_id=" + URLEncoder.encode(ssnId);
			break;

		}

		return result;
	}

	// 创建webView
	private static void createWebView(Context context, AderSDKView view) {
		// instance is registered as the width listener, so the singleton must exist before this
		// runs. startAd guarantees this because it is an instance method.
		adWebView = new com.meltavex.sdk.webView.AdContainerView(context);
		adWebView.setListener(instance);
		adWebView.setBackgroundColor(Color.TRANSPARENT);
		// Fills the parent's width with content height; the real pixel width arrives later through
		// onWidthChanged.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		view.addView(adWebView, params);
		view.setVisibility(View.VISIBLE);
		adWebView.setContext(context);
	}

	/**
	 * 设置广告事件监听器
	 * 
	 * @param aListener
	 */
	public static void setListener(AderListener aListener) {
		listener = aListener;
	}

	/**
	 * 小广告条获得了广告数据时，在此处进行相关处理
	 */
	private static void handleSuccess(WebAdType withType) {
		
		// Only the small banner type is handled. Reporting and rescheduling happen only in state
		// 1, so a success while paused or before sizing is ignored.
		if (withType == WebAdType.web_small_type) {
			if (sessionTimer != null && adState == 1) {
				sessionTimer.report(1); // 打点
				loadTimeSec = (System.currentTimeMillis() - requestStartMillis) / 1000;
				sessionTimer.report(3); // 打点
			}

			if (adConfig != null && adConfig.getRefreshInterval() != null && (adState == 1)) {
				// The config interval is in seconds: "30" schedules message 1 after 30000 ms.
				// parseInt throws on a non-numeric value.
				mainHandler.sendEmptyMessageDelayed(1, Integer
						.parseInt(adConfig.getRefreshInterval()) * 1000);
				// A success restarts the failure retry budget. shownCount rises by one per
				// success, so the first ad reaches the listener as 1.
				refreshCounter = 1;
				shownCount += 1;
				if (listener != null) {
					listener.onReceiveAd(shownCount);
				}

			}
		}

	}

	/**
	 * Handles JS calls
	 * 
	 * @param jsURL
	 *            JS command
	 * @param webView
	 *            The WebView which calls JS
	 */

	private void handleJsUrl(String jsURL, WebView webView) {
		jsURL = jsURL.replaceFirst("amsg", "http");
		try {
			URL url = new URL(jsURL);
			String query = url.getQuery();

			String path = url.getPath();


			HashMap params = parseQuery(query);
			if (path.equals("/loadAd")) {
				// 加载广告
				String urlStr = (String) params.get("url");

				// This load time is the start point for loadTimeSec in handleSuccess.
				if (urlStr != null && webView != null) {
					requestStartMillis = System.currentTimeMillis();
					webView.loadUrl(urlStr);
				}
			} else if (path.equals("/reportClick")) {
				// 上报点击事件
				preClickResult = (String) params.get("preClickResult");
				if (preClickResult == null || preClickResult.equals("")) {
					preClickResult = "2.2.1";
				}

				// A click is reported in any non-idle state, including paused.
				if (sessionTimer != null && adState != 0) {
					sessionTimer.report(2);
				}
			} else if (path.equals("/openBrowser")) {
				// 打开浏览器
				openBrowser(params);

			} else if (path.equals("/openStore")) {
				// 打开应用市场
				preClickResult = (String) params.get("preClickResult");
				if (preClickResult == null || preClickResult.equals("")) {
					preClickResult = "2.2.1";
				}
				// Only "2.2.3" downloads or installs and only "2.2.1" opens the browser; any other
				// value does nothing.
				if (preClickResult.equals("2.2.3")) {
					String urlStr = (String) params.get("url");
					String packageName = (String) params.get("packageName");
					if (urlStr != null && packageName != null
							&& !TextUtils.isEmpty(urlStr)
							&& !TextUtils.isEmpty(packageName)) {
						// The file name comes from the URL plus ".apk" under getDownloadDir. If
						// that file exists the package installer opens it; otherwise
						// AderDownloadService is started with one thread. checkCachedFile reads
						// cacheDir, so it must be set first.
						cacheDir = getDownloadDir();

						String cachedApkFileName = com.meltavex.sdk.download.FileNameUtil.fromUrl(urlStr)
								+ ".apk";

						downloadedApkFile = new File(cacheDir + "/"
								+ cachedApkFileName);
						Boolean cacheExists = checkCachedFile(cachedApkFileName);
						if (!cacheExists) {
							// 开始下载
							Intent i = new Intent(mContext,
									AderDownloadService.class);
							i.putExtra("downloadItem", new AderDownloadItem(
									null, urlStr, packageName));
							i.putExtra("concurrentThreads", 1);
							mContext.startService(i);
							Toast.makeText(mContext, "开始下载", Toast.LENGTH_SHORT)
									.show();
						} else {
							// 直接安装
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setDataAndType(Uri.fromFile(downloadedApkFile),
									"application/vnd.android.package-archive");
							mContext.startActivity(i);
						}
					}
				} else if (preClickResult.equals("2.2.1")) {
					openBrowser(params);
				}
			} else if (path.equals("/call")) {
				// 打电话
				String phoneNumber = (String) params.get("phone");

				if (phoneNumber != null) {
					Intent i = new Intent(Intent.ACTION_DIAL, Uri
							.parse("tel:" + phoneNumber));
					// A new task is needed to start an activity when mContext is not an Activity.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						mContext.startActivity(i);
					} catch (Exception e) {
						Toast.makeText(mContext, "电话不可用", Toast.LENGTH_SHORT)
								.show();
					}
				}
			} else if (path.equals("/sms")) {
				// 发送短信
				String phoneNumber = (String) params.get("phone");
				String smsMessage = (String) params.get("msg");

				// Both the number and the message text must be present, or nothing is sent.
				if (phoneNumber != null && smsMessage != null) {
					Intent i = new Intent(Intent.ACTION_SENDTO, Uri
							.parse("smsto:" + phoneNumber));

					i.putExtra("sms_body", smsMessage);
					try {
						mContext.startActivity(i);
					} catch (Exception e) {
						Toast.makeText(mContext, "短信不可用", Toast.LENGTH_SHORT)
								.show();
					}
				}
			} else if (path.equals("/email")) {
				// 发送邮件
				String subject = (String) params.get("title");
				String msg = (String) params.get("msg");
				String recipient = (String) params.get("consignee");

				// All three fields are required; the user picks an app from a chooser titled
				// mailChooserTitle.
				if (subject != null && msg != null && recipient != null) {
					final Intent emailIntent = new Intent(
							android.content.Intent.ACTION_SEND);
					emailIntent.setType("plain/text");
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
							new String[] { recipient });
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
							subject);
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
					try {
						mContext.startActivity(Intent.createChooser(
								emailIntent, mailChooserTitle));
					} catch (Exception e) {
						Toast.makeText(mContext, "email不可用", Toast.LENGTH_SHORT)
								.show();
					}
				}

			} else if (path.equals("/openMap")) {
				// 打开地图
				String latitude = (String) params.get("latitude");
				String longitude = (String) params.get("longitude");

				// Both coordinates are joined unchecked into a geo: URI; a missing one skips the
				// command.
				if (latitude != null && longitude != null) {
					try {
						Uri uri = Uri.parse("geo:" + latitude + "," + longitude);
						Intent i = new Intent(Intent.ACTION_VIEW, uri);
						mContext.startActivity(i);
					} catch (Exception e) {
						Toast.makeText(mContext, "地图不可用", Toast.LENGTH_SHORT)
								.show();
					}
				}
			} else if (path.equals("/calendar")) {
				// 保存日历提醒
				String title = (String) params.get("title");
				String notes = (String) params.get("notes");
				String startDate = (String) params.get("startDate");
				String endDate = (String) params.get("endDate");
				String warnTime = (String) params.get("warnTime");

				// All five values must be present. startDate and endDate go through Long.valueOf
				// outside the try, so a non-numeric value throws NumberFormatException, which this
				// method does not catch.
				if (title == null || notes == null || startDate == null
						|| endDate == null || warnTime == null)
					return;
				Intent calIntent = new Intent(Intent.ACTION_EDIT);
				calIntent.setType("vnd.android.cursor.item/event");
				calIntent.putExtra("beginTime", Long.valueOf(startDate));
				calIntent.putExtra("rrule", "FREQ=YEARLY");
				calIntent.putExtra("endTime", Long.valueOf(endDate));
				calIntent.putExtra("title", title);
				calIntent.putExtra("description", notes);
				try {
					mContext.startActivity(calIntent);
				} catch (Exception e) {
					Toast.makeText(mContext, "日历提醒不可用", Toast.LENGTH_SHORT)
							.show();
				}
			} else if (path.equals("/openWebView")) {
				// 应用内部打开网页
				String urlStr = (String) params.get("url");

				// A second /openWebView is ignored until CLOSE_WEBVIEW_JS or closeMiddleWebView
				// clears middleWebView. The page is added over the whole Activity content, which
				// requires mContext to be an Activity.
				if (urlStr != null && middleWebView == null) {
					middleWebView = new com.meltavex.sdk.webView.WebViewContainer(
							mContext);
					middleWebView.loadUrl(urlStr);
					AdManager manager = AdManager
							.getInstance(mContext);
					// The page's JS commands go to a handler wrapping this same singleton.
					Base64Codec observer = new Base64Codec(manager);
					middleWebView.setJsHandler(observer);

					RelativeLayout.LayoutParams vgPrams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.FILL_PARENT,
							RelativeLayout.LayoutParams.FILL_PARENT);
					middleWebView.setLayoutParams(vgPrams);

					middleWebView.resizeWebView(500);

					((Activity) mContext).addContentView(middleWebView,
							vgPrams);
				}
			} else if (path.equals("/notify")) {
				// 广告加载通知以及获取广告失败通知
				webView.clearCache(true);
				String notifyType = (String) params.get("nt");
				if (notifyType.equals("adload")) {
					String StatusString = (String) params.get("stage");
					if (StatusString.equals("loaded")) {
						// 得到广告
						preClickResult = (String) params.get("preClickResult");
						if (preClickResult == null || preClickResult.equals("")) {
							preClickResult = "2.2.1";
						}

						// Both ids are replaced together or not at all, so ssnId and adId always
						// come from the same notification.
						if (params.get("ssnId") != null
								&& params.get("aId") != null) {
							ssnId = (String) params.get("ssnId");
							adId = (String) params.get("aId");
						}
						if (viewType == 0) {
							int out = new Random().nextInt(4);
							com.meltavex.sdk.webView.AdWebView.Style.select(out);
						} else {
							com.meltavex.sdk.webView.AdWebView.Style.select(viewType - 1);
						}
						handleSuccess(WebAdType.web_small_type);
					}
				} else if (notifyType.equals("getadfail")) {
					String reason = (String) params.get("reason");
					// "error" enters the retry logic of handleFailure. "empty" only tells the
					// listener code 7 and schedules no refresh.
					if (reason.equals("error")) {
						handleFailure(WebAdType.web_small_type);
					}
					if (reason.equals("empty")) {
						handleErrorCode("7");
					}
				}
			}
		} catch (MalformedURLException e) {
			// A command that cannot be parsed is logged and otherwise ignored.
			e.printStackTrace();
		}

	}

	// 下载
	private void downloadApk(String urlStr, String packageName) {
		// Does nothing unless both the URL and the package name are non-empty. It follows the same
		// cache-or-download steps as the /openStore command.
		if (!(TextUtils.isEmpty(urlStr) || TextUtils.isEmpty(packageName))) {
			cacheDir = getDownloadDir();

			String cachedApkFileName = com.meltavex.sdk.download.FileNameUtil.fromUrl(urlStr) + ".apk";

			downloadedApkFile = new File(cacheDir + "/" + cachedApkFileName);
			Boolean cacheExists = checkCachedFile(cachedApkFileName);
			if (!cacheExists) {
				// 开始下载
				Intent i = new Intent(mContext, AderDownloadService.class);
				i.putExtra("downloadItem", new AderDownloadItem(null, urlStr,
						packageName));
				i.putExtra("concurrentThreads", 1);
				mContext.startService(i);
				Toast.makeText(mContext, "开始下载", Toast.LENGTH_SHORT).show();
			} else {
				// 直接安装
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.fromFile(downloadedApkFile),
						"application/vnd.android.package-archive");
				mContext.startActivity(i);
			}
		}
	}

	// 打开邮箱
	private static void sendEmail(HashMap params) {
		// Same rules as the /email command: title, msg and consignee must all be present.
		String subject = (String) params.get("title");
		String msg = (String) params.get("msg");
		String recipient = (String) params.get("consignee");

		if (subject != null && msg != null && recipient != null) {
			final Intent emailIntent = new Intent(
					android.content.Intent.ACTION_SEND);
			emailIntent.setType("plain/text");
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
					new String[] { recipient });
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
			try {
				mContext.startActivity(Intent.createChooser(emailIntent,
						mailChooserTitle));
			} catch (Exception e) {
				Toast.makeText(mContext, "email不可用", Toast.LENGTH_SHORT).show();
			}
		}
	}
/**
 * 对广告轮询过程中状态的停止和恢复处理
 * @param stateFlag
 */
	private static void pauseOrResume(boolean stateFlag) {
		// true only moves state 1 to 2, cancelling every pending message so refreshing stops.
		// false only moves 2 to 1, and then waits a full refresh interval rather than the time
		// that was left. Other states are left alone, for example pausing in state 3. sessionTimer
		// must be non-null on either transition.
		int timeInterval = 1000;

		int state = adState;
		if (state == 1 && stateFlag) {
			adState = 2;
			sessionTimer.report(5); // 打点
			mainHandler.removeCallbacksAndMessages(null);
		} else if (state == 2 && !stateFlag) {
			adState = 1;
			sessionTimer.resume();
			mainHandler.removeCallbacksAndMessages(null);
			if(adConfig != null && adConfig.getRefreshInterval() != null){
				mainHandler.sendEmptyMessageDelayed(1, Integer
						.parseInt(adConfig.getRefreshInterval()) * timeInterval);
			}
		}
	}

	/**
	 * 加载广告网页数据
	 */
	public static void loadAdHtml() {
		// Nothing loads if SystemInfo.params is null. Otherwise the system parameters plus _host
		// and _path from the config are passed to buildAdHtml, and the result is loaded into the
		// container.
		HashMap hashMap = new HashMap();
		if (com.meltavex.sdk.systeminfo.SystemInfo.params != null) {
			Iterator it = com.meltavex.sdk.systeminfo.SystemInfo.params.entrySet()
					.iterator();
			Map.Entry entry;
			while (it.hasNext()) {
				entry = (Map.Entry) it.next();
				Object key = entry.getKey();
				Object value = entry.getValue();

				hashMap.put(key, value);
			}
			if (adConfig != null) {
				hashMap.put("_host", adConfig.getHost());
				hashMap.put("_path", adConfig.getPath());
			}

			String urlStr = buildAdHtml(hashMap);
			if (adWebView != null) {
				adWebView.loadUrl(urlStr);
			}
		}
	}
/**
 * 小广告条未获得广告数据时，在此处进行相关处理
 * @param withType
 */
	private static void handleFailure(WebAdType withType) {
		// Example with maxCount 3: failures at counter 1 and 2 request again at once (counter
		// becomes 2, then 3). The third failure waits refreshIntervalMillis and resets the counter
		// to 1. Nothing is scheduled unless the state is 1.
		if (withType == WebAdType.web_small_type) {
			
			if (refreshCounter < maxCount && adState == 1) {
				// 请求失败后立即请求下一次刷新数据
				mainHandler.sendEmptyMessage(1);

				refreshCounter += 1;

			} else if (adState == 1) {

				mainHandler.sendEmptyMessageDelayed(1,
						refreshIntervalMillis );
				refreshCounter = 1;
			}
		}
	}

	/**
	 * Every refresh here is message what 1, and removeCallbacksAndMessages(null) cancels all of
	 * them.
	 */
	public static Handler mainHandler = new AdConfigHandler();
/**
 * 打开浏览器
 * @param params
 */
	private static void openBrowser(HashMap params) {
		// A missing url does nothing. When no app can open it, a toast is shown instead of a
		// crash.
		String urlStr = (String) params.get("url");
		if (urlStr != null) {
			Uri uri = Uri.parse(urlStr);
			try {
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				mContext.startActivity(i);
			} catch (Exception e) {
				Toast.makeText(mContext, "浏览器不可用", Toast.LENGTH_SHORT).show();
			}
		}
	}
/**
 * 解析URL请求字符串
 * @param query
 * @return
 */
	private static HashMap parseQuery(String query) {
		// 解析URL字符串
		HashMap params = new HashMap();
		// A null query gives an empty map. Only the text between the first and second "=" is kept,
		// so "a=b=c" gives a -> "b". Pairs without a value, such as "a" or "a=", are skipped.
		// Later duplicates overwrite earlier ones. Only values are URL-decoded as UTF-8; keys are
		// not.
		String[] tmp = query == null ? new String[0] : query.split("&");
		String[] key_value;

		for (int i = 0; i < tmp.length; i++) {
			key_value = tmp[i].split("=");
			if (key_value.length > 1) {
				try {
					params.put(key_value[0], URLDecoder.decode(key_value[1],
							"UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		return params;
	}

	/**
	 * Same rules as the /calendar command, including the uncaught NumberFormatException for
	 * non-numeric dates.
	 */
	private static void addCalendarEvent(HashMap params) {
		String title = (String) params.get("title");
		String notes = (String) params.get("notes");
		String startDate = (String) params.get("startDate");
		String endDate = (String) params.get("endDate");
		String warnTime = (String) params.get("warnTime");

		if (title == null || notes == null || startDate == null
				|| endDate == null || warnTime == null)
			return;
		Intent calIntent = new Intent(Intent.ACTION_EDIT);
		calIntent.setType("vnd.android.cursor.item/event");
		calIntent.putExtra("beginTime", Long.valueOf(startDate));
		calIntent.putExtra("rrule", "FREQ=YEARLY");
		calIntent.putExtra("endTime", Long.valueOf(endDate));
		calIntent.putExtra("title", title);
		calIntent.putExtra("description", notes);
		try {
			mContext.startActivity(calIntent);
		} catch (Exception e) {
			Toast.makeText(mContext, "日历提醒不可用", Toast.LENGTH_SHORT).show();
		}
	}

	

	/**
	 * Path of the most recent package file computed by the download steps; checkCachedFile
	 * rewrites it.
	 */
	private File downloadedApkFile;

	private static String cachedSource, cachedTag, cachedHost, cachedPath;

	/**
	 * Created once per manager in startAd and stopped and dropped in reset.
	 */
	private com.meltavex.sdk.systeminfo.SystemStateMonitor sysInfoProvider = null;

	

	// 相关服务平台所需的检查
	private static boolean checkPermissions() {

		// Returns true only with a non-null context and all five permissions granted. justInquery
		// records the first four checks, and a missing WRITE_EXTERNAL_STORAGE skips the
		// assignment, so the result stays false. Each missing permission is logged separately.
		boolean granted = false;
		boolean justInquery = true;
		Context context = mContext;
		if (context != null) {
			final String packageName = context.getApplicationInfo().packageName;
			final PackageManager packageManager = context.getPackageManager();
			if (packageManager.checkPermission(Manifest.permission.INTERNET,
					packageName) == PackageManager.PERMISSION_DENIED) {
				Log.e("com.meltavex.sdk", "必须添加android.permission.INTERNET权限");
				justInquery = false;
			}
			if (packageManager.checkPermission(
					Manifest.permission.ACCESS_NETWORK_STATE, packageName) == PackageManager.PERMISSION_DENIED) {
				Log
						.e("com.meltavex.sdk",
								"必须添加android.permission.ACCESS_NETWORK_STATE权限");
				justInquery = false;
			}
			if (packageManager.checkPermission(
					Manifest.permission.ACCESS_WIFI_STATE, packageName) == PackageManager.PERMISSION_DENIED) {
				Log.e("com.meltavex.sdk", "必须添加android.permission.ACCESS_WIFI_STATE权限");
				justInquery = false;
			}
			if (packageManager.checkPermission(
					Manifest.permission.READ_PHONE_STATE, packageName) == PackageManager.PERMISSION_DENIED) {
				Log.e("com.meltavex.sdk", "必须添加android.permission.READ_PHONE_STATE权限");
				justInquery = false;
			}

			if (packageManager.checkPermission(
					Manifest.permission.WRITE_EXTERNAL_STORAGE, packageName) == PackageManager.PERMISSION_DENIED) {
				Log.e("com.meltavex.sdk", "必须添加android.permission.WRITE_EXTERNAL_STORAGE权限");

			} else {
				granted = justInquery;
			}

		}

		return granted;
	}
/**
 * 检查所需文件是否已经存在
 * @param cachedApkFileName
 * @return
 */
	private Boolean checkCachedFile(String cachedApkFileName) {
		// cacheDir must already be set; both callers set it from getDownloadDir.
		downloadedApkFile = new File(cacheDir + "/" + cachedApkFileName);
		return downloadedApkFile.exists();
	}
/**
 * 生成加载广告脚本的HTML
 * @param params
 * @return
 */
	private static String buildAdHtml(HashMap params) {
		// 设置广告显示
		String js = "<html>" + "<head>"
				+ "<script type=\"text/javascript\" src=\"" + adConfig.getScriptUrl()
				+ "\"></script>" + "<script type=\"text/javascript\">"
				+ "Build_ADURL({";
		// Each entry becomes "key":"value", with values inserted unescaped. For example
		// {_host:"h"} gives Build_ADURL({"_host":"h"});.
		Iterator it = params.entrySet().iterator();
		Map.Entry entry;
		while (it.hasNext()) {
			entry = (Map.Entry) it.next();
			String key = (String) entry.getKey();
			String value = (String) entry.getValue();

			js += "\"" + key + "\":\"" + value + "\",";
		}
		// Removes the trailing comma. With no entries it removes the "{" instead, giving
		// Build_ADURL(});.
		js = js.substring(0, js.length() - 1);
		js += "});" + "</script>" + "</head>" + "<body>" + "</body>" + "</html>";
		return js;

	}

	/**
	 * 可见时恢复广告轮询
	 */
	void handleWake() {
		// Resumes only when visible; pauseOrResume then acts only if the state is paused (2).
		if (isVisible) {
			pauseOrResume(false);
		}
	}

	/**
	 * 关闭应用内部打开的网页
	 */
	private static void closeMiddleWebView() {
		// Nulling the field lets a later /openWebView create a fresh page.
		if (middleWebView != null) {
			middleWebView.removeAllViews();
			middleWebView.setVisibility(View.GONE);
			middleWebView = null;
		}
	}

	/**
	 * 配置要求更新且配置时间比本地记录新时，记录新时间并启动更新线程
	 */
	static void checkConfigUpdate() {
		// Runs only when the update flag is "1". Because && binds tighter than ||, it proceeds
		// when no time is saved, or when the config time is newer: saved "100" and config "120"
		// proceed. The time is stored before the thread starts, so repeating the same time starts
		// nothing. parseLong throws on non-numeric times.
		if (adConfig.getUpdateFlag() != null && adConfig.getUpdateFlag().equals("1")) {
			SharedPreferences spf = mContext.getSharedPreferences("Ader_set",
					Context.MODE_PRIVATE);
			String savedTime = spf.getString("Ader_time", "");
			if (savedTime == null || savedTime.equals("")
					|| adConfig.getUpdateTime() != null
					&& Long.parseLong(adConfig.getUpdateTime()) > Long.parseLong(savedTime)) {
				SharedPreferences.Editor editor = spf.edit();
				editor.putString("Ader_time", adConfig.getUpdateTime());
				editor.commit();
				new Thread(new ReportPayloadBuilder()).start();
			}
		}
	}

	/**
	 * 创建新的日志报告并打点
	 */
	private static void startReporter() {
		// report(0) marks a new session on the fresh reporter.
		sessionTimer = new AdReporter();
		sessionTimer.start();
		sessionTimer.report(0);
	}

	/**
	 * 重置AdManager, 停止所有动作, 释放资源
	 */
	public final void reset() {

		// Acts only when not idle, so a second reset is a no-op. Clearing instance and mContext
		// makes the next getInstance build a new manager. The end-of-session report(4) runs before
		// pending refreshes are cancelled.
		if (adState != 0) {
			// 各种状态置为初始值
			adState = 0;
			if (adWebView != null) {
				adWebView.removeAllViews();
				adWebView = null;
			}

			if (sessionTimer != null)
				sessionTimer.report(4);
			if (mainHandler != null) {
				mainHandler.removeCallbacksAndMessages(null);
			}
			refreshCounter = 1;

			instance = null;
			mContext = null;
			adConfig = null;
			listener = null;

			if (sysInfoProvider != null) {
				sysInfoProvider.stop();
			}
			sysInfoProvider = null;
		}
	}

	// /////////////////////////////////////////////////////////////////////////////////////
	// 实现OnWidthChangedListener的方法
	@Override
	public final void onWidthChanged(int width) {
		// Acts only in state 3, which startAd sets. Example: density 2.0 and configured adWidth
		// "320" give oldWidth 640 px. An actual 720 is clamped to 640, so adWidth stays "320". An
		// actual 600 logs the warning and keeps 600, so adWidth becomes "300". The parameters are
		// then rebuilt, polling state 1 begins and a new session is reported.
		if (adState == 3) {
			int oldWidth = (int) (com.meltavex.sdk.systeminfo.SystemInfo.density * Integer
					.valueOf(com.meltavex.sdk.systeminfo.SystemInfo.adWidth));
			// 宽度取实际宽度与配置宽度中的较小值
			if (width < oldWidth) {
				Log.e("com.meltavex.sdk", "您配置的AderSDKView的宽度小于调用接口startService中的宽度参数，有可能会导致广告显示不完全，敬请注意！");
			} else {
				width = oldWidth;
			}
			float paramRatio = width / com.meltavex.sdk.systeminfo.SystemInfo.density;
			com.meltavex.sdk.systeminfo.SystemInfo.adWidth = String.valueOf((int) paramRatio);
			com.meltavex.sdk.systeminfo.SystemInfo.rebuildParams();
			adState = 1;
			adWebView.createWebView(width);
			sessionTimer = new AdReporter();
			sessionTimer.start();
	
			sessionTimer.report(0);

			lastSessionMillis = System.currentTimeMillis();
		}
	}

	/**
	 * Same steps as onWidthChanged, also only in state 3.
	 */
	private void applyAdWidth(int width) {
		if (adState == 3) {
			int oldWidth = (int) (com.meltavex.sdk.systeminfo.SystemInfo.density * Integer
					.valueOf(com.meltavex.sdk.systeminfo.SystemInfo.adWidth));
			// 宽度取实际宽度与配置宽度中的较小值
			if (width < oldWidth) {
				Log.e("com.meltavex.sdk", "您配置的AderSDKView的宽度小于调用接口startService中的宽度参数，有可能会导致广告显示不完全，敬请注意！");
			} else {
				width = oldWidth;
			}
			float paramRatio = width / com.meltavex.sdk.systeminfo.SystemInfo.density;
			com.meltavex.sdk.systeminfo.SystemInfo.adWidth = String.valueOf((int) paramRatio);
			com.meltavex.sdk.systeminfo.SystemInfo.rebuildParams();
			adState = 1;
			adWebView.createWebView(width);
			sessionTimer = new AdReporter();
			sessionTimer.start();

			sessionTimer.report(0);

			lastSessionMillis = System.currentTimeMillis();
		}
	}

	/**
	 * VISIBLE resumes a paused ad. If a day or more passed since the session start, it ends the
	 * session: 25 hours gives 90,000,000 / 86,400,000 = 1, while 23 hours gives 0. It then clears
	 * the counters, starts a new reporter and reports 9. Any other visibility resets the ad if the
	 * view was detached from its parent, and otherwise pauses it.
	 */
	public final void onWindowVisibilityChanged(int visibility, AderSDKView aderSdkView) {

		switch (visibility) {

		// 可见
		case View.VISIBLE:
			pauseOrResume(false);// 重启轮询
			isVisible = true;
			
			if (adState == 1) {
				/** 如果隔天打开, 则初始化 session */
				long sessiondayTime = (System.currentTimeMillis() - lastSessionMillis) / oneDayMillis;
				if (sessiondayTime >= 1) {
					sessionTimer.report(4);
					mainHandler.removeCallbacksAndMessages(null);
					sessionTimer = null;
					refreshCounter = 1;
					maxCount = 0;
					refreshIntervalMillis = 0;
					lastSessionMillis = System.currentTimeMillis();
					shownCount = 0;
					sessionTimer = new AdReporter();
					sessionTimer.start();
					sessionTimer.report(0);

				}

				if (sessionTimer != null) {
					if (adState == 1)
						sessionTimer.report(9);
				}
			}
			break;

		// 不可见
		default:
	
			if (aderSdkView.getParent() == null) { // 广告已经被移除
				reset();
			} else {
				handleSuspend();// 停止轮询
			}
			isVisible = false;

			// Only GONE with a successful pause (state 2) reports 10. After a reset the state is
			// 0, so nothing is reported.
			if (visibility == View.GONE && sessionTimer != null
					&& adState == 2)
				sessionTimer.report(10);
			break;
		}

	}

	

	/**
	 * 暂停广告轮询
	 */
	void handleSuspend() {
		// Moves state 1 to paused; in any other state it has no effect.
		pauseOrResume(true);
	}

	/**
	 * 启动广告服务
	 * 
	 * 已在运行时不会重复执行
	 */
	public final void startAd(String appKey, int adWidth, int adHeight,
			String orientation, AderSDKView adView) {

		// Runs only from idle, so a second call while an ad is active returns at once.
		if (adState != 0) {
			return;
		}

		if (!checkPermissions()) {
			Log.e("com.meltavex.sdk", "请添加相关权限");
			reset();
			return;
		}
		// The state must be 3 before the container is created, because onWidthChanged ignores
		// width callbacks in any other state.
		adState = 3;
		com.meltavex.sdk.systeminfo.SystemInfo.appKey = appKey;
		com.meltavex.sdk.systeminfo.SystemInfo.adWidth = String.valueOf(adWidth);
		com.meltavex.sdk.systeminfo.SystemInfo.adHeight = String.valueOf(adHeight);
		com.meltavex.sdk.systeminfo.SystemInfo.orientation = orientation;
		/** 创建广告栏容器 */
		createWebView(mContext, adView);

		/** 获取系统静态参数信息 */
		com.meltavex.sdk.systeminfo.SystemInfo sysInfoPlat = new com.meltavex.sdk.systeminfo.SystemInfo();

		// The cast requires mContext to be an Activity.
		sysInfoPlat.collect((Activity) mContext);

		/** 监听系统状态 */
		if (sysInfoProvider == null) {
			sysInfoProvider = new com.meltavex.sdk.systeminfo.SystemStateMonitor(mContext);
			sysInfoProvider.setListener(new SystemEventAdapter(this));
		}

	}

	// /////////////////////////////////////////////////////////////////////////////////////
	// 处理WebView中的JS消息
	public void handleWebMessage(String url, WebViewJsEvent event,
			WebView webView, WebAdType withType) {
		// Messages without a web view are dropped. CLOSE_WEBVIEW_JS performs the same steps as
		// closeMiddleWebView.
		if (webView != null) {
			switch (event) {
			case GETAMSG_WEBVIEW_JS: // JS调用amsg时的处理
				// 从js中读引述并做相应处理
				handleJsUrl(url, webView);
				break;
			case SUCCESS_WEBVIEW_JS: // 启动广告成功时的处理
				handleSuccess(withType);
				break;
			case FAILED_WEBVIEW_JS: // 启动广告失败时的处理
				handleFailure(withType);
				break;
			case CLOSE_WEBVIEW_JS: // 点击广告关闭按钮时的处理
				if (middleWebView != null) {
					middleWebView.removeAllViews();
					middleWebView.setVisibility(View.GONE);
					middleWebView = null;
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 得到下载文件存储路径
	 * 
	 * @return 下载文件存储路径
	 */
	public static File getDownloadDir() {
		// With external storage mounted, on API 8 and later it calls getExternalCacheDir by
		// reflection. A null result makes toString throw, which the generic catch absorbs, leaving
		// base null. Older versions build the Android/data/<package>/cache path.
		File base = null;

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				Method getExternalCacheDirMethod = null;
				try {
					getExternalCacheDirMethod = mContext.getClass()
							.getMethod("getExternalCacheDir");
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}
				if (getExternalCacheDirMethod != null) {
					Object file = null;
					try {
						file = getExternalCacheDirMethod.invoke(mContext);
						String strFile = file.toString();
						base = new File(strFile);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.toString();
					}
				}
			} else {
				base = new File(Environment.getExternalStorageDirectory(),
						"/Android/data/" + mContext.getPackageName()
								+ "/cache/");
			}
		}
		// Falls back to the app's internal cache when external storage gave nothing, or a path
		// that is missing or not a directory.
		if (base == null || !base.exists() || !base.isDirectory()) {
			base = mContext.getCacheDir();
		}
		// The returned subdirectory is not created here.
		return new File(base, "renrendownloadapks");
	}

}
