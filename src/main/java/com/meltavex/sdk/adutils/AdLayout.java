/*
 * RelativeLayout that hands web view events to an optional Base64Codec; onWebMessage packs its
 * four arguments into a JsCallbackArgs and does nothing until setJsHandler supplies a handler.
 */
package com.meltavex.sdk.adutils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AdLayout extends RelativeLayout {
    private Context context;
    private Base64Codec jsHandler;

    public AdLayout(Context context) {
        super(context);
    }

    private AdLayout(Context context, AttributeSet attr) {
        super(context, attr);
    }

    private final void clearJsHandler() {
        jsHandler = null;
    }

    public final void setJsHandler(Base64Codec jsHandler) {
        this.jsHandler = jsHandler;
    }

    /**
     * 处理Js事件
     */
    public final void onWebMessage(Object message, Object event, Object webView,
            Object adType) {
        if (jsHandler != null) {
            // JsCallbackArgs takes the event first and the message second, the reverse of this
            // method's parameter order.
            jsHandler.handleJsCallback(new JsCallbackArgs(event, message, webView,
                    adType));
        }
    }
}
