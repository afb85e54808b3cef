/*
 * Runs when the uninstall-protection alarm fires and only shows the promotion card through
 * UninstallProtectionHelper.
 */
package com.bratavio.platform.settings.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.settings.backend.UninstallProtectionHelper;

public class UninstallProtectionAlarmReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		LogHelper.log(TAG, 3, "UninstallProtectionAlarmReceiver : Uninstall Protection Alarm after 8 days activated");
		UninstallProtectionHelper.showPromoCard();
	}

	private static final String TAG = "SETTINGS";
}
