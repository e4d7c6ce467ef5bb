/*
 * Registers itself in the constructor for screen-off, screen-on and user-present broadcasts and
 * maps them to the listener: off calls onSuspend, the other two call onWake. setListener must run
 * before the first broadcast arrives, and stop unregisters from the same context.
 */
package com.meltavex.sdk.systeminfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Watches the screen from construction until stop and tells the listener.
 */
public final class SystemStateMonitor extends BroadcastReceiver {
	private Context context;
	private SystemEventListener listener;

	public SystemStateMonitor(Context context) {
		this.context = context;
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		context.registerReceiver(this, filter);
	}

	public void setListener(SystemEventListener listener) {
		this.listener = listener;
	}

	public void stop() {
		context.unregisterReceiver(this);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			listener.onSuspend();
		} else {
			listener.onWake();
		}
	}
}
