package com.bratavio.sdk.networkmonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratavio.lib.logging.LogHelper;

/**
 * Receiver for broadcast events; each event is handled on a worker thread.
 */
class NetworkMonitorReceiver extends BroadcastReceiver {
	
	/**
	 * Method to handle the received event
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		LogHelper.log("NETWORK_MONITOR_SDK", 1, "NetworkMonitorReceiver::onReceive:action: " +action);
		// One new thread per broadcast, so events can run concurrently and finish out of order.
		Thread thread = new Thread (new ReceiverTask(this, action, intent));
		thread.start();
	}
}
