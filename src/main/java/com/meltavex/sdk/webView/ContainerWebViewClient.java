package com.meltavex.sdk.webView;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meltavex.sdk.adutils.WebAdType;
import com.meltavex.sdk.adutils.WebViewJsEvent;

/**
 * amsg: links in the in-app page go to the container; other links load in place.
 */
final class ContainerWebViewClient extends WebViewClient {
	private WebViewContainer owner;

	ContainerWebViewClient(WebViewContainer owner) {
		this.owner = owner;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("amsg:")) {
			owner.onWebMessage(url, WebViewJsEvent.GETAMSG_WEBVIEW_JS, view,
					WebAdType.web_big_type);
			return true;
		}
		return false;
	}
}
