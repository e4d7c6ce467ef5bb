/*
 * Close button handler. It sends a close event to WebViewContainer.onWebMessage with an empty
 * message, the container's shared web view and the big-page ad type.
 */
package com.meltavex.sdk.webView;

import android.view.View;

import com.meltavex.sdk.adutils.WebAdType;
import com.meltavex.sdk.adutils.WebViewJsEvent;

/**
 * Asks AdManager, through the container, to remove the in-app page.
 */
final class CloseButtonListener implements View.OnClickListener {
	private WebViewContainer owner;

	CloseButtonListener(WebViewContainer owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		owner.onWebMessage("", WebViewJsEvent.CLOSE_WEBVIEW_JS, WebViewContainer.webView,
				WebAdType.web_big_type);
	}
}
