/*
 * Tracks whether the current user is in the foreground on a multi-user device. It listens for the
 * user background and foreground broadcasts and updates a static flag that other code can read.
 */
package com.bratavio.lib.apps.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratavio.lib.logging.LogHelper;

public class UserSwitchReceiver2 extends BroadcastReceiver{

	/**
	 * Starts true, so it reads as foreground until a background broadcast arrives. Being
	 * process-level state, it returns to true when the process restarts.
	 */
	public static boolean isUserForeground=true;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_USER_BACKGROUND
				.equals(intent.getAction())) {
			LogHelper.log("GENERAL", 1, "UserSwitched to background");
			isUserForeground = false;
		} else if (Intent.ACTION_USER_FOREGROUND
				.equals(intent.getAction())) {
			LogHelper.log("GENERAL", 1, "UserSwitched to foreground");
			isUserForeground = true;
		}
	}
}
