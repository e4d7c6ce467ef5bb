/*
 * Four web view JavaScript outcomes; copyValues returns a fresh array, which
 * WebViewJsEventOrdinals uses to size its table.
 */
package com.meltavex.sdk.adutils;

public enum WebViewJsEvent {
    SUCCESS_WEBVIEW_JS,
    FAILED_WEBVIEW_JS,
    GETAMSG_WEBVIEW_JS,
    CLOSE_WEBVIEW_JS;

    private static WebViewJsEvent fromName(java.lang.String name) {
        return Enum.valueOf(WebViewJsEvent.class, name);
    }

    public static WebViewJsEvent[] copyValues() {
        return values().clone();
    }
}
