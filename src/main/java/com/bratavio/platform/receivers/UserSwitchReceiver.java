/*
 * Tracks whether this device user is in the foreground by setting the static isUserForeground flag
 * on user-background and user-foreground broadcasts. The flag starts true, and any other action
 * leaves it unchanged.
 */
package com.bratavio.platform.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratavio.lib.logging.LogHelper;

@Deprecated
public class UserSwitchReceiver extends BroadcastReceiver
{
	public static boolean isUserForeground = true;

	@Override
	public void onReceive (final Context context, final Intent intent)
	{

		if (Intent.ACTION_USER_BACKGROUND.equals(intent.getAction()))
		{
			LogHelper.log("GENERAL", 1, "UserSwitched to background");

			isUserForeground = false;
		}
		else if (Intent.ACTION_USER_FOREGROUND.equals(intent.getAction()))
		{
			LogHelper.log("GENERAL", 1, "UserSwitched to foreground");

			isUserForeground = true;

		}
	}
}
