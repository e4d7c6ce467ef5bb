/*
 * Six request kinds whose ordinals 0–5 line up with AdReporter's message codes for config, show,
 * click, load time, stop and pause.
 */
package com.meltavex.sdk.adutils;

public enum RequestType {
    Request_Config_Type,
    Request_Valid_Show,
    Request_Valid_Click,
    Request_Load_Time,
    Request_Stop_Service,
    Request_Pause_Service;

    private static RequestType fromName(java.lang.String name) {
        return Enum.valueOf(RequestType.class, name);
    }

    private static RequestType[] copyValues() {
        return values().clone();
    }
}
