package com.bratavio.lib.apps.util;

import android.content.Context;

/**
 * Runnable that calls disableBluetooth on the held target with the held context when run.
 */
class ToggleTask implements Runnable {
	final BluetoothMacReader target;
	final Context context;

	ToggleTask(final BluetoothMacReader target, final Context context)
	{
		this.target = target;
		this.context = context;
	}

	@Override
	public void run() {
		this.target.disableBluetooth(this.context);
	}
}
