/*
 * Builds one ad web view inside a transparent RelativeLayout and forwards its measured width to a
 * listener. setContext must run first, because createWebView does nothing while the context is
 * null and takes its JS handler from the codec that setContext builds. The web view is static, so
 * loadUrl targets whichever instance created it last. removeAllViews clears the web view along
 * with the listener and codec.
 */
package com.meltavex.sdk.webView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.meltavex.sdk.adutils.AdManager;
import com.meltavex.sdk.adutils.Base64Codec;

public final class AdContainerView extends RelativeLayout{
	/**
	 * Shared by all instances; each createWebView call overwrites it.
	 */
	private static com.meltavex.sdk.webView.AdWebView.AdWebView adWebView;

	private Context context;
	private OnWidthChangedListener listener;
	private Base64Codec loader;
	@SuppressWarnings("unused")
	private static int measuredWidth;
	public AdContainerView(Context context) {
		super(context);
		setBackgroundColor(Color.TRANSPARENT);
	}
	private AdContainerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.TRANSPARENT);
	}
	/**
	 * 封装了创建webview的过程。
	 * @param adInfosType  广告类型
	 */
	public final void createWebView(int adInfosType) {
		if(this.context!=null) {
			adWebView = new com.meltavex.sdk.webView.AdWebView.AdWebView(this.context, adInfosType);
			adWebView.setJsHandler(loader);
			addView(adWebView);
		}
	}
	
	public final void setContext(Context context) {
		this.context = context;
		AdManager adManager = AdManager.getInstance(context);
		loader = new Base64Codec(adManager);
	}
	
	public static void loadUrl(String url) {
		adWebView.loadUrl(url);
	}
	public final void setListener(OnWidthChangedListener listener) {
		this.listener = listener;
	}
	
	//监听宽度，传给广告webview宽度值
	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Reads the size part of the spec whatever its mode, so an EXACTLY 720 spec gives 720. It
		// is reported on every measure pass, even when the width is unchanged.
		measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
		if (listener != null) {
			listener.onWidthChanged(measuredWidth);
		}
	}
	@Override
	public final void removeAllViews() {
		if(adWebView!=null) {
			adWebView.removeAllViews();
			adWebView = null;
		}
		listener = null;
		loader = null;
		super.removeAllViews();
	}
	
}
