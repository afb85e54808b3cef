/*
 * Watches Wi-Fi broadcasts and reports whether Wi-Fi is secure. Disabling Wi-Fi counts as secure,
 * while connecting to a Wi-Fi network is secure only if WifiHelper finds the current network
 * configured. reportSecureState sends the Wi-Fi item (id 3) as an application event, then posts a
 * runnable on the main looper. That runnable either cancels the open Wi-Fi notification or checks
 * the SSID. WifiSsidChangedRunnable reads and updates the lastSsid and currentSsid fields.
 */
package com.bratavio.platform.securityadviser.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;

import com.bratavio.lib.apps.util.WifiHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.SecurityAdviserUtil;
import com.bratavio.platform.ui.ResultPayload;

public class WifiStateReceiver extends BroadcastReceiver {
	private boolean secured;
	/**
	 * Holds the SSID last shown in the open Wi-Fi notification, so reconnecting to the same
	 * network doesn't notify again; the value lives only as long as this receiver instance.
	 */
	String lastSsid = "<unknown ssid>";
	String currentSsid = "";

	public WifiStateReceiver() {
	}

	@Override
	public void onReceive(Context context1, Intent intent) {
		String action = intent.getAction();

		if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
			// Only the fully disabled state counts; enabling, disabling in progress and a missing
			// extra (-1) are all ignored.
			if (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
					-1) == WifiManager.WIFI_STATE_DISABLED) {
				secured = true;
				reportSecureState(secured);
			}
		}

		if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {

			NetworkInfo mNetworkInfo = intent
					.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			// Disconnects and non-Wi-Fi network info produce no report.
			if (ConnectivityManager.TYPE_WIFI == mNetworkInfo.getType()
					&& mNetworkInfo.isConnected()) {

				secured = false;
				secured = WifiHelper.isCurrentNetworkConfigured(ApplicationManager.getAppContext());
				reportSecureState(secured);
			}
		}
	}

	/**
	 * Reports the Wi-Fi security state to the data manager and the UI. When
	 * secure, the open Wi-Fi notification is cancelled; otherwise the current
	 * SSID is checked.
	 * 
	 * @param isSecure
	 *            whether the Wi-Fi state is secure
	 * 
	 */

	public void reportSecureState(boolean isSecure) {
		// When feature 21 is not supported, nothing is reported, notified or posted.
		if (ApplicationManager.getInstance().isFeatureSupported(21)) {
			ResultPayload resultPayload = new ResultPayload(6, null);
			Bundle resultsvalue = new Bundle();
			resultsvalue.putInt("id", 3);
			resultsvalue.putBoolean("isSecure", isSecure);
			resultPayload.setExtras(resultsvalue);
			ApplicationManager
					.getInstance()
					.notifyEvent(
							10,
							resultPayload,
							56);
			ApplicationManager.getInstance().notifyEvent(
					39,
					SecurityAdviserUtil.getSecurityAdviserMenuItem(),
					98);
			if (isSecure == true) {
				Handler handler = new Handler(ApplicationManager.getInstance()
						.getContext().getMainLooper());
				handler.post(new WifiConnectedRunnable(WifiStateReceiver.this));
			} else {

				Handler handler1 = new Handler(ApplicationManager.getInstance()
						.getContext().getMainLooper());
				handler1.post(new WifiSsidChangedRunnable(
						WifiStateReceiver.this));

			}
		}
	}
}
