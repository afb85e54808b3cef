/*
 * Handles the open Wi-Fi action broadcast by logging it and disabling Wi-Fi through the
 * application context; any other action is only logged.
 */
package com.bratavio.platform.securityadviser.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratavio.lib.apps.util.WifiHelper;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;

/**
 * Receives the open Wi-Fi action and turns Wi-Fi off.
 */
public class SecurityAdvisorAlarmEventReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, android.content.Intent intent) {

		LogHelper.log("SECURITY ADVISER", 3,
				"SecurityAdvisorCardEventReceiver");
		// The literal is compared against the action, so a null action fails the check instead of
		// throwing.
		if ("com.bratavio.platform.ui.sa.ACTION_OPEN_WIFI_SETTING".equals(intent
				.getAction())) {
			LogHelper.log("SECURITY ADVISER", 1,
					"Open Wifi detected..Turning OFF.");
			WifiHelper.setWifiEnabled2(
					ApplicationManager.getAppContext(), false);
		}

	};
}
