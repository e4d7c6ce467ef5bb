/*
 * Table from each WebViewJsEvent ordinal to a case number: GETAMSG 1, SUCCESS 2, FAILED 3, CLOSE
 * 4.
 */
package com.meltavex.sdk.adutils;

final class WebViewJsEventOrdinals {
    static final int[] CASE_BY_ORDINAL = new int[WebViewJsEvent.copyValues().length];

    static {
        try {
            // A NoSuchFieldError for a constant missing at run time is swallowed, so its entry
            // stays 0 and class initialization still succeeds.
            CASE_BY_ORDINAL[WebViewJsEvent.GETAMSG_WEBVIEW_JS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            CASE_BY_ORDINAL[WebViewJsEvent.SUCCESS_WEBVIEW_JS.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            CASE_BY_ORDINAL[WebViewJsEvent.FAILED_WEBVIEW_JS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            CASE_BY_ORDINAL[WebViewJsEvent.CLOSE_WEBVIEW_JS.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
    }
}
