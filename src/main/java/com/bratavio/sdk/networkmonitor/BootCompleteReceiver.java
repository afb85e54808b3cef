package com.bratavio.sdk.networkmonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * On boot, below API level 23 only, runs the boot task on a new thread so the broadcast callback
 * returns at once.
 */
public class BootCompleteReceiver extends BroadcastReceiver {
	public void onReceive(Context context, Intent intent) {
		if (Build.VERSION.SDK_INT < 23) {
			new Thread(new BootCompleteTask(this, context)).start();
		}
	}
}
