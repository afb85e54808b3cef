/*
 * Responds to the analytics timer broadcast by asking the AppAccessController singleton to send
 * analytics. The context and intent are never read, so any broadcast delivered here triggers a
 * send.
 */
package com.bratavio.platform.appaccess.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.appaccess.AppAccessController;

public class AppAccessAnalyticsAlarmReceiver extends BroadcastReceiver {
    public AppAccessAnalyticsAlarmReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Received analytics timer event so sending details
        LogHelper.log("APP ACCESS", 3, "Got analytics timer event so sending details");
        AppAccessController.getInstance().sendAnalytics();
    }
}
