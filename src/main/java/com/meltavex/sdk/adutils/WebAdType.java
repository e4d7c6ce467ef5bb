/*
 * The two web ad sizes, small and big, that Base64Codec.handleJsCallback casts its adType argument
 * to.
 */
package com.meltavex.sdk.adutils;

public enum WebAdType {
    web_small_type,
    web_big_type;

    private static WebAdType fromName(java.lang.String name) {
        return Enum.valueOf(WebAdType.class, name);
    }

    private static WebAdType[] copyValues() {
        return values().clone();
    }
}
