package com.bratavio.platform.quicksettings.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.quicksettings.notification.FeatureNotificationManager;

public class QuickSettingsNotificationReceiver extends BroadcastReceiver{


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogHelper.log("QUICKSETTINGS_NOTIFICATION", 1, "In QS notification receiver action is : " + action);
        if("quick.settings.action.DASHBOARD".equals(action)) {
            FeatureNotificationManager.getInstance().onAppIconClick2();
        } else if("quick.settings.action.OPTIMISE".equals(action)) {
            FeatureNotificationManager.getInstance().startOptimisation();
        } else if("quick.settings.action.CLEAN_CACHE".equals(action)) {
            FeatureNotificationManager.getInstance().startCleanCache();
        } else if("quick.settings.action.SCAN".equals(action)) {
            FeatureNotificationManager.getInstance().startScan();
        }
    }
}
