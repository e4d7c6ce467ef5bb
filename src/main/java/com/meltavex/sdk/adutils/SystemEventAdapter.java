/*
 * Forwards system suspend and wake callbacks to the AdManager given at construction, calling
 * handleSuspend and handleWake on the listener's calling thread.
 */
package com.meltavex.sdk.adutils;

import com.meltavex.sdk.systeminfo.SystemEventListener;

final class SystemEventAdapter implements SystemEventListener {
    private AdManager adManager;

    SystemEventAdapter(AdManager adManager) {
        this.adManager = adManager;
    }

    @Override
    public final void onSuspend() {
        adManager.handleSuspend();
    }

    @Override
    public final void onWake() {
        adManager.handleWake();
    }
}
