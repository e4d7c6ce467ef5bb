package com.meltavex.sdk.webView.AdWebView;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.meltavex.sdk.adutils.AdLayout;
import com.meltavex.sdk.adutils.AdManager;

/**
 * The banner: one WebView (id 100) running the ad script. The statics point at the most recently
 * built banner.
 */
public final class AdWebView extends AdLayout {
	static WebView webView;
	static WebView amsgWebView;
	static int viewId;
	/** Load state kept by AdWebViewClient. */
	boolean redirected;
	boolean pendingLoad;

	public AdWebView(Context context, int width) {
		super(context);
		WebView webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new AdWebViewClient(this));
		webView.addJavascriptInterface(new PageFinishedHandler(this), "adCheckJs");
		webView.setId(100);
		addView(webView, new RelativeLayout.LayoutParams(width,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		AdWebView.webView = webView;
		amsgWebView = webView;
		viewId = 100;
	}

	/**
	 * Loads the HTML from AdManager.loadAdHtml with a base URL on the config's host.
	 */
	public final void loadUrl(String html) {
		String baseUrl = AdManager.adConfig == null ? null
				: "http://" + AdManager.adConfig.getHost() + "/";
		webView.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);
	}

	/**
	 * Stops and destroys the web view before detaching it, then clears the shared references.
	 */
	@Override
	public final void removeAllViews() {
		if (webView != null) {
			webView.stopLoading();
			webView.destroy();
			webView = null;
			amsgWebView = null;
		}
		super.removeAllViews();
	}
}
