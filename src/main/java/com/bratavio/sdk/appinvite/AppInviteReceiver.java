/*
 * Broadcast receiver that logs each incoming intent's action and full contents, then hands the
 * intent to AppInviteController.processReferrerIntent. A NameNotFoundException from that call is
 * logged at level 5 and not rethrown, so onReceive always returns normally.
 */
package com.bratavio.sdk.appinvite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import com.bratavio.lib.logging.LogHelper;

public class AppInviteReceiver extends BroadcastReceiver {
    @Override
    public  void onReceive(Context context, Intent intent) {
        LogHelper.log("APP_INVITE_SDK", 1, "AppInviteReceiver::onReceive:intent_Action: " + intent.getAction());

        LogHelper.log("APP_INVITE_SDK", 1, "AppInviteReceiver::onReceive:intent: " + intent.toString());
        try {
            AppInviteController.processReferrerIntent(context, intent);
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            LogHelper.logException("APP_INVITE_SDK", 5, "AppInviteReceiver::onReceive::PackageManager.NameNotFoundException: ", nameNotFoundException);
        }
    }

}
