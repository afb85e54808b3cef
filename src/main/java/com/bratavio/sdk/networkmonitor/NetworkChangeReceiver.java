package com.bratavio.sdk.networkmonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands each connectivity-change broadcast to a new worker thread. The last seen network type is
 * static, so it is shared by every instance.
 */
class NetworkChangeReceiver extends BroadcastReceiver {
	static String lastNetworkState = "";

	NetworkChangeReceiver() {
	}

	public void onReceive(Context context, Intent intent) {
		new Thread(new NetworkStateUpdater(this, context)).start();
	}
}
