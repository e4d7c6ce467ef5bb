package com.meltavex.sdk.adutils;

/**
 * One WebView event on its way from AdLayout to Base64Codec.
 */
public final class JsCallbackArgs {
    final Object event;
    final Object message;
    final Object webView;
    final Object adType;

    JsCallbackArgs(Object event, Object message, Object webView, Object adType) {
        this.event = event;
        this.message = message;
        this.webView = webView;
        this.adType = adType;
    }
}
