/*
 * Runs ad config fetches and event reports one at a time on a background HandlerThread. Callers on
 * any thread pass a code to report, which turns it into an immediate or delayed message, and
 * handleMessage then does the HTTP request and parsing on the background thread. A parsed config
 * goes into the shared static AdManager.adConfig, its action URL is kept in configData, and
 * AdManager.mainHandler gets what 0; each event report builds its URL from configData and its own
 * code with AdManager.buildUrl. Calls must go start, then any reports, and stop last.
 */
package com.meltavex.sdk.adutils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import com.meltavex.sdk.meta.ReportResult;
import com.meltavex.sdk.network.ConfigParser;
import com.meltavex.sdk.network.HttpRequester;
import com.meltavex.sdk.network.ReportParser;

import java.io.InputStream;
import java.util.HashMap;

/**
 * 负责周期性上报的类，异步处理
 */
public final class AdReporter implements Handler.Callback {
    /**
     * MSG_CONFIG shares 0 with MSG_INIT. report takes the same codes as handleMessage.
     */
    private static final int MSG_INIT = 0;
    /**
     * Because both names are 0, a config request is the only case 0 in either switch.
     */
    private static final int MSG_CONFIG = MSG_INIT;
    private static final int MSG_VALID_SHOW = 1;
    private static final int MSG_VALID_CLICK = 2;
    private static final int MSG_LOAD_TIME = 3;
    private static final int MSG_STOP_SERVICE = 4;
    private static final int MSG_PAUSE_SERVICE = 5;
    private static final int MSG_FOREGROUND = 9;
    private static final int MSG_BACKGROUND = 10;
    /**
     * All reports run one at a time on this background looper. handler exists only after
     * start.
     */
    private HandlerThread handlerThread = new HandlerThread("AdHandler",
            Process.THREAD_PRIORITY_BACKGROUND);
    /**
     * Set in start and cleared when the stop message is handled; report checks it to drop calls
     * outside that window.
     */
    private Handler handler;
    /**
     * Rebuilt by report(0) before each config message and read by handleMessage on the background
     * thread.
     */
    private String configUrl;
    private String validShowUrl;
    private String validClickUrl;
    private String loadTimeUrl;
    // config请求的重试次数
    private int configRetryCount = 0;
    // Set by a pause report and cleared by resume, so a resume that comes before the thread waits
    // is not lost.
    private volatile boolean paused = false;
    /**
     * Static, so it is shared by every reporter; empty until a config parses, and each event
     * report is skipped while it is empty or null.
     */
    private static String configData = ""; // config返回的字段
    /**
     * Base that AdManager.appendParams extends on every config request.
     */
    private String configInitUrl = "http://adserver.example/confg/init";

    /**
     * 发送一次上报请求
     */
    public static void sendReport(String url, HashMap<String, String> parames) {
        // Blocks its caller for the whole request and parse, and returns nothing, so the caller
        // learns nothing of the outcome.
        InputStream is = HttpRequester.requestWithParams(url, parames);
        ReportResult result = ReportParser.parse(is);
        if (result != null) {
            String TIDInfo = "上报app：" + result.getTid();
        }
    }

    public AdReporter() {

    }

    /**
     * Must run once before report, which ignores every request until then. A second call
     * throws, as does a call after stop, when handlerThread is null.
     */
    public final void start() {
        handlerThread.start();
        // The Handler runs on the background looper and passes every message to this object's
        // handleMessage.
        handler = new Handler(handlerThread.getLooper(), this);
    }

    /**
     * Codes not listed below are ignored.
     */
    public final void report(int msgID) {
        if (handler != null) {
            switch (msgID) {
                case MSG_CONFIG:
                    // With adState 0 no config request is made.
                    if (handler != null && AdManager.adState != 0) {
                        // init->config
                        configUrl = AdManager.appendParams(configInitUrl);
                        // Retry policy, with configRetryCount raised by handleMessage: from 0 the
                        // first three attempts go out at once; once the third has failed, the next
                        // report(0) waits configInterval seconds, or 18000 ms without a config,
                        // and resets the count. A success does not clear the count, so later
                        // requests continue from it.
                        if (configRetryCount < 3) {
                            handler.sendEmptyMessage(MSG_CONFIG);
                        } else {
                            if (AdManager.adConfig != null
                                    && AdManager.adConfig.getConfigInterval() != null) {
                                // configInterval is in seconds: "60" waits 60000 ms.
                                handler.sendEmptyMessageDelayed(MSG_CONFIG,
                                        Integer.parseInt(AdManager.adConfig
                                                .getConfigInterval()) * 1000);
                            } else {
                                handler.sendEmptyMessageDelayed(MSG_CONFIG,
                                        18000L);
                            }
                            configRetryCount = 0;
                        }
                    }
                    break;
                case MSG_VALID_SHOW:
                    // Queues one valid-show report after validShowInterval seconds; without a
                    // config or an interval nothing is queued.
                    if (AdManager.adConfig != null
                            && AdManager.adConfig.getValidShowInterval() != null) {
                        handler.sendEmptyMessageDelayed(MSG_VALID_SHOW,
                                Integer.parseInt(AdManager.adConfig.getValidShowInterval()) * 1000);

                    }
                    break;
                case MSG_VALID_CLICK:
                    // Click, load-time, foreground and background reports are queued at once and
                    // run in arrival order.
                    handler.sendEmptyMessage(MSG_VALID_CLICK);
                    break;
                case MSG_LOAD_TIME:
                    handler.sendEmptyMessage(MSG_LOAD_TIME);
                    break;
                case MSG_STOP_SERVICE:
                    // Wakes a thread parked by message 5 first, or the stop would wait behind it
                    // for good. This must come before the stop is queued: once the thread has
                    // handled the stop, handler is null.
                    resume();
                    handler.sendEmptyMessage(MSG_STOP_SERVICE);
                    break;
                case MSG_PAUSE_SERVICE:
                    paused = true;
                    // Messages already queued ahead of this one still run before the thread parks.
                    handler.sendEmptyMessage(MSG_PAUSE_SERVICE);
                    break;
                case MSG_FOREGROUND:
                    handler.sendEmptyMessage(MSG_FOREGROUND);
                    break;
                case MSG_BACKGROUND:
                    handler.sendEmptyMessage(MSG_BACKGROUND);
                    break;

            }
        }
    }

    /**
     * Sets paused false under the same monitor the parked thread waits on, so the notify cannot
     * land between that thread's check of paused and its wait.
     */
    public final void resume() {
        // Releases a thread parked by message 5, or keeps it from parking; stop calls it too.
        // handler is null before start and after stop.
        synchronized (handler) {
            paused = false;
            handler.notify();
        }
    }

    @Override
    public final boolean handleMessage(Message msg) {
        String TIDInfo = "";
        switch (msg.what) {
            case MSG_CONFIG:
                // Capped at 3 so report switches to delayed retries.
                if (configRetryCount < 3) {
                    configRetryCount++;
                }
                try {
                    // 请求config
                    InputStream configInput = HttpRequester.request(configUrl);
                    // adConfig is replaced even when parsing returns null, so readers on other
                    // threads see null until the next success.
                    AdManager.adConfig = ConfigParser.parse(configInput);
                    if (AdManager.adConfig == null) // config请求异常
                    {
                        // A failed fetch retries through report(0) and so follows the retry
                        // policy; with adState 0 it stops here.
                        if (AdManager.adState != 0) {
                            report(0);
                        }
                        break;
                    }
                    // mainHandler applies the config on its own thread, reading the same static
                    // adConfig this thread has just set.
                    AdManager.mainHandler.sendEmptyMessage(0);

                    if (AdManager.adConfig == null
                            && AdManager.adState != 0) {
                        break;
                    }
                    // getActionUrl may be null; the event reports then skip, because
                    // TextUtils.isEmpty treats null as empty.
                    configData = AdManager.adConfig.getActionUrl();
                } catch (Exception e) {
                    // Network and parse exceptions take the same retry path as a null config.
                    if (AdManager.adState != 0) {
                        report(0);
                    }
                    e.printStackTrace();
                }
                break;
            case MSG_VALID_SHOW:
                try {
                    // Each event report follows the same steps: build the URL from configData and
                    // its message code, request it, and parse the result, catching every exception
                    // so one failure does not end the looper.
                    if (!TextUtils.isEmpty(configData)) {
                        validShowUrl = AdManager
                                .buildUrl(configData, 1);
                        InputStream validShowStream = HttpRequester
                                .request(validShowUrl);
                        ReportResult validShow = ReportParser
                                .parse(validShowStream);
                        if (validShow != null) {
                            TIDInfo = "上报有效展示：" + validShow.getTid();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case MSG_VALID_CLICK:
                try {
                    if (!TextUtils.isEmpty(configData)) {
                        validClickUrl = AdManager.buildUrl(configData,
                                2);
                        InputStream validClickStream = HttpRequester
                                .request(validClickUrl);
                        ReportResult validClick = ReportParser
                                .parse(validClickStream);
                        if (validClick != null) {
                            TIDInfo = "上报有效点击：" + validClick.getTid();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case MSG_LOAD_TIME:
                try {
                    if (!TextUtils.isEmpty(configData)) {
                        loadTimeUrl = AdManager.buildUrl(configData,
                                3);
                        InputStream loadTimeStream = HttpRequester
                                .request(loadTimeUrl);
                        ReportResult loadTime = ReportParser
                                .parse(loadTimeStream);
                        if (loadTime != null) {
                            TIDInfo = "上报loadtime：" + loadTime.getTid();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case MSG_STOP_SERVICE:
                if (handler != null) {
                    // Stop drops pending messages and quits the looper. Afterwards report
                    // ignores everything because handler is null.
                    handler.removeCallbacksAndMessages(null);
                }
                if (handlerThread != null) {
                    // The looper quits from its own thread, so it stops once this message returns.
                    handlerThread.getLooper().quit();
                }
                handler = null;
                handlerThread = null;
                configRetryCount = 0;
                break;
            case MSG_PAUSE_SERVICE:
                // Pause parks the handler thread on the handler's monitor until resume or stop,
                // unless one came first. Messages queued meanwhile wait.
                synchronized (this.handler) {
                    try {
                        // A loop rather than a single wait, so after a spurious wakeup the thread
                        // parks again while paused is still true.
                        while (paused) {
                            handler.wait();
                        }
                    } catch (InterruptedException e) {
                        // An interrupt ends the pause even if paused is still true.
                        e.printStackTrace();
                    }
                }
                break;
            case MSG_FOREGROUND:
                try {
                    if (!TextUtils.isEmpty(configData)) {
                        String foreGroundUrl = AdManager.buildUrl(configData,
                                9);
                        InputStream foreGroundStream = HttpRequester
                                .request(foreGroundUrl);
                        ReportResult foreGround = ReportParser
                                .parse(foreGroundStream);
                        if (foreGround != null) {
                            TIDInfo = "上报进入前台：" + foreGround.getTid();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case MSG_BACKGROUND:
                try {
                    if (!TextUtils.isEmpty(configData)) {
                        String backGroundUrl = AdManager.buildUrl(configData,
                                10);
                        InputStream backGroundStream = HttpRequester
                                .request(backGroundUrl);
                        ReportResult backGround = ReportParser
                                .parse(backGroundStream);
                        if (backGround != null) {
                            TIDInfo = "上报进入后台：" + backGround.getTid();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

        }
        // Returning false lets the Handler's own handleMessage run too, and that does nothing for
        // the plain Handler made in start.
        return false;
    }
}
