/*
 * Reports load failures and amsg messages from an ad web view to its owner through onWebMessage,
 * steered by two flags on the owner. onPageStarted clears pendingLoad, and following a link before
 * the page finishes sets redirected. onPageFinished then runs the failure check only when no
 * redirect happened, and resets redirected for the next load.
 */
package com.meltavex.sdk.webView.AdWebView;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meltavex.sdk.adutils.WebAdType;
import com.meltavex.sdk.adutils.WebViewJsEvent;

final class AdWebViewClient extends WebViewClient {
	private AdWebView owner;
	
	AdWebViewClient(AdWebView owner) {
		this.owner = owner;
	}
	@Override
	public final void onPageFinished(WebView view, String url) {
		
		// 通过js探测页面是否定义了全局变量AD_Notify
		if (view.getId() == 200)
			view.loadUrl("javascript:window.adCheckJs.checkJs(!!window['AD_Notify']);");

		if (!owner.redirected)
			owner.pendingLoad = true;
		// With the assignment above, this holds exactly when no redirect was seen.
		if (owner.pendingLoad && !owner.redirected) {
			Uri uri = Uri.parse(url);
			String host = uri.getHost();
			
			if (view.getId() == 100 || view.getId() == 300) {
				// An opaque URL such as about:blank has no host, so it counts as a failure.
				if (host == null) {
					owner.onWebMessage(url,
							WebViewJsEvent.FAILED_WEBVIEW_JS, AdWebView.webView,
							WebAdType.web_small_type);
				}
			}
		}
		owner.redirected = false;
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		owner.pendingLoad = false;
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		Uri uri = Uri.parse(failingUrl);
		String scheme = uri.getScheme();
		if (scheme == null) {
			owner.onWebMessage(failingUrl, WebViewJsEvent.FAILED_WEBVIEW_JS,
					AdWebView.webView, WebAdType.web_small_type);
		} else {
			// Errors on amsg links are not reported as failures.
			if (!scheme.equals("amsg")) {
				owner.onWebMessage(failingUrl,
						WebViewJsEvent.FAILED_WEBVIEW_JS, AdWebView.webView,
						WebAdType.web_small_type);
			}
		}
		
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		
		if (!owner.pendingLoad) {
			owner.redirected = true;
		}
		owner.pendingLoad = false;
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		// amsg协议：页面通过amsg链接向广告webview发送消息
		if (scheme.equals("amsg")) {
			// Ids 100 and 300 pass different owner views. Any other id reports nothing but still
			// blocks the load.
			if (AdWebView.viewId == 100) {
				owner.onWebMessage(url,
						WebViewJsEvent.GETAMSG_WEBVIEW_JS, AdWebView.amsgWebView,
						WebAdType.web_small_type);
			} else if (AdWebView.viewId == 300) {
				owner.onWebMessage(url,
						WebViewJsEvent.GETAMSG_WEBVIEW_JS, AdWebView.webView,
						WebAdType.web_small_type);
			}
			// An amsg link only carries a message, so the web view stays on the ad page.
			return true;
		} else {
			return false;
		}
	}
}
