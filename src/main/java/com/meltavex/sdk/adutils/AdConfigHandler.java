/*
 * Applies a freshly parsed ad config on this handler's thread and sends payload reports. For what
 * 0, the code AdReporter posts to AdManager.mainHandler once AdManager.adConfig parses, it checks
 * the error code and online flag, copies limits and intervals into static fields of AdManager and
 * HttpRequester, then checks for a config update and loads the ad HTML when adState is 1. What 1
 * reloads the HTML, and what 110, the code ReportPayloadBuilder posts with its encoded text, sends
 * that text to the config's action URL.
 */
package com.meltavex.sdk.adutils;

import android.os.Handler;
import android.os.Message;

import com.meltavex.sdk.network.HttpRequester;
import com.meltavex.sdk.systeminfo.SystemInfo;

import java.util.HashMap;

final class AdConfigHandler extends Handler {

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        case 0:
            if (AdManager.adConfig != null
                    && AdManager.adConfig.getErrorCode() != null) {
                if (AdManager.handleErrorCode(AdManager.adConfig.getErrorCode())) {
                    // Both maxCount and configInterval must be present; if either is missing
                    // nothing is applied and, unless adState is 0, sessionTimer is asked to
                    // report(0).
                    if (AdManager.adConfig.getMaxCount() != null
                            && AdManager.adConfig.getConfigInterval() != null) {
                        String onlineString = AdManager.adConfig.getOnlineFlag();
                        // 不是在线广告
                        if (onlineString == null || !onlineString.equals("1")) {
                            // Any flag other than exactly "1", null included, goes through
                            // handleErrorCode with "102" and skips the update check and the HTML
                            // load.
                            AdManager.handleErrorCode("102");
                            break;
                        }
                        if (AdManager.adConfig != null
                                && AdManager.adConfig.getMaxCount() != null) {
                            // Integer.parseInt throws NumberFormatException out of handleMessage
                            // on a non-numeric value, here and in each parse below.
                            AdManager.maxCount = Integer
                                    .parseInt(AdManager.adConfig.getMaxCount());
                        }

                        if (AdManager.adConfig != null
                                && AdManager.adConfig.getConfigInterval() != null) {
                            // Seconds become milliseconds: a configInterval of "30" gives 30000.
                            HttpRequester.intervalMillis = Integer
                                    .parseInt(AdManager.adConfig.getConfigInterval()) * 1000;
                        }

                        if (AdManager.adConfig != null
                                && AdManager.adConfig.getRefreshInterval() != null) {
                            AdManager.refreshIntervalMillis = Integer
                                    .parseInt(AdManager.adConfig.getRefreshInterval()) * 1000;
                        }

                        // Only 1 to 4 are kept as viewType: "3" gives 3, while "0", "5" or an
                        // empty string give 0.
                        if (AdManager.adConfig != null
                                && AdManager.adConfig.getRotationIndex() != null
                                && !AdManager.adConfig.getRotationIndex().equals("")
                                && Integer.parseInt(AdManager.adConfig.getRotationIndex()) > 0
                                && Integer.parseInt(AdManager.adConfig.getRotationIndex()) < 5) {
                            AdManager.viewType = Integer
                                    .parseInt(AdManager.adConfig.getRotationIndex());
                        } else {
                            AdManager.viewType = 0;
                        }
                    } else {
                        if (AdManager.adState != 0) {
                            AdManager.sessionTimer.report(0);
                        }
                        break;
                    }
                    AdManager.checkConfigUpdate();
                    if (AdManager.adState == 1) {
                        AdManager.loadAdHtml();
                    }
                } else if (AdManager.adState == 1) {
                    AdManager.sessionTimer.report(0);
                }
            }
            break;
        case 1:
            // A reload request is ignored unless adState is 1.
            if (AdManager.adState != 1)
                break;
            AdManager.loadAdHtml();
            break;
        case 110:
            if (AdManager.adState == 1 && AdManager.adConfig != null) {
                String actionurl = AdManager.adConfig.getActionUrl();
                // Without an action URL the payload is dropped.
                if (actionurl == null || actionurl.length() <= 0) {
                    break;
                }
                // msg.obj must be a String, which is what ReportPayloadBuilder sends.
                String payload = (String) msg.obj;
                String m = "tid";
                String uuid = SystemInfo.infoMap
                        .get("uuid1");
                long nowtime = System.currentTimeMillis();
                String t = String.valueOf(nowtime);
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("m", m);
                params.put("u", uuid);
                params.put("d", payload);
                params.put("t", t);
                if (AdManager.sessionTimer != null) {
                    // sendReport makes the request on this handler's thread and blocks it until
                    // the response is parsed.
                    AdReporter.sendReport(actionurl, params);
                }
            }
        }
    }
}
