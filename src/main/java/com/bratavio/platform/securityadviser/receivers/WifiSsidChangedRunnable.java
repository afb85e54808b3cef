/*
 * Reads the current SSID on the main looper and shows the open Wi-Fi notification only for a new
 * SSID, keeping both values in the owning WifiStateReceiver's fields.
 */
package com.bratavio.platform.securityadviser.receivers;

import com.bratavio.lib.apps.util.WifiHelper;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.securityadviser.cards.SecurityCardManager;

class WifiSsidChangedRunnable implements Runnable {
	final WifiStateReceiver receiver;

	WifiSsidChangedRunnable(WifiStateReceiver obj) {
		receiver = obj;
	}

	@Override
	public void run() {
		receiver.currentSsid = WifiHelper.getWifiSsid(ApplicationManager.getAppContext());

		LogHelper.log("SECURITY ADVISER", 1, "WiFi state receiver SSID : "+receiver.currentSsid);		
		// For example, with lastSsid "<unknown ssid>" and current "Cafe", the notification shows
		// and lastSsid becomes "Cafe"; a later "Cafe" shows nothing, and a null SSID is skipped
		// without touching lastSsid.
		if (receiver.currentSsid == null
				|| !receiver.lastSsid.equals(receiver.currentSsid)) {
			if(receiver.currentSsid!=null) {
			SecurityCardManager
					.showOpenWifiNotification(receiver.currentSsid);
			receiver.lastSsid = receiver.currentSsid;
			}
		}
	}
}
