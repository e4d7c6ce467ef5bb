/*
 * Stacks a full-size transparent touch button, a JavaScript-enabled web view of the same size and
 * a close button at the top right; views added later draw above earlier ones. The web view and
 * buttons are static, so each new instance replaces them, and the static resizeWebView and loadUrl
 * act on the newest one. removeAllViews stops and destroys the web view before detaching the
 * children.
 */
package com.meltavex.sdk.webView;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.meltavex.sdk.adutils.AdLayout;

public final class WebViewContainer extends AdLayout {
	static WebView webView;
    private static Button closeButton;
    private static Button touchButton;

    private static final String TAG = "mahua";

	public WebViewContainer(final Context context) {
		super(context);
		setBackgroundColor(Color.TRANSPARENT);
		final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		touchButton = new Button(context);
		touchButton.setLayoutParams(lp);
		touchButton.setFocusable(true);
		touchButton.setBackgroundColor(Color.TRANSPARENT);

		// Added first so the web view covers it.
		addView(touchButton);
		webView = new WebView(context);
		final WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		
		webView.setWebViewClient(new ContainerWebViewClient(this));
		webView.setLayoutParams(lp);
		
		addView(webView);
		
		final RelativeLayout.LayoutParams clp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// There is no vertical rule, so the button stays at the top.
		clp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		closeButton = new Button(context);
		closeButton.setText("X");

		closeButton.setLayoutParams(clp);
		final CloseButtonListener handler = new CloseButtonListener(this);
		closeButton.setOnClickListener(handler);
		
		addView(closeButton);
		showCloseButton();
	}

	/**
	 * Width fills the parent; height is in pixels.
	 */
	public static void resizeWebView(int height){
		final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, height);
		webView.setLayoutParams(lp);		
	}
	public static void loadUrl(String url){
		webView.loadUrl(url);
	}
	private static void showCloseButton() {
		closeButton.setVisibility(View.VISIBLE);
	}
	@Override
	public final void removeAllViews() {
		if(webView!=null) {
			webView.stopLoading();
			webView.destroy();
			// After this, static loadUrl or resizeWebView need a new instance.
			webView = null;
		}
		super.removeAllViews();
	}
}
