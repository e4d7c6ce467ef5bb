/*
 * Bridge object that the injected page script calls. When the page lacks AD_Notify, it reports a
 * failure with an empty URL.
 */
package com.meltavex.sdk.webView.AdWebView;

import android.webkit.JavascriptInterface;

import com.meltavex.sdk.adutils.WebAdType;
import com.meltavex.sdk.adutils.WebViewJsEvent;

final class PageFinishedHandler {
	private AdWebView owner;
	
	PageFinishedHandler(AdWebView owner) {
		this.owner = owner;
	}
	@JavascriptInterface
	public void checkJs(String result) {
		if (result.equals("false")) {
			owner.onWebMessage("", WebViewJsEvent.FAILED_WEBVIEW_JS, AdWebView.webView,
					WebAdType.web_small_type);
		}
	}
}
