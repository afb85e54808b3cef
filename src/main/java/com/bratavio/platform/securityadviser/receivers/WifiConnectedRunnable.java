/*
 * Cancels the open Wi-Fi notification; WifiStateReceiver posts it to the main looper whenever it
 * reports a secure Wi-Fi state.
 */
package com.bratavio.platform.securityadviser.receivers;

import com.bratavio.platform.securityadviser.cards.SecurityCardManager;

class WifiConnectedRunnable implements Runnable {
	final WifiStateReceiver receiver;

	WifiConnectedRunnable(WifiStateReceiver wifiStateReceiver) {
		receiver = wifiStateReceiver;
	}

	@Override
	public void run() {
		SecurityCardManager.cancelOpenWifiNotification();
	}
}
