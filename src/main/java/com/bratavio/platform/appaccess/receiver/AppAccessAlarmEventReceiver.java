/*
 * Handles the promo card alarm broadcast by logging whether the AppAccessController singleton
 * reports locked apps, then passing control to the controller's static promo card event handling.
 */
package com.bratavio.platform.appaccess.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.appaccess.AppAccessController;

public class AppAccessAlarmEventReceiver extends BroadcastReceiver {
    public AppAccessAlarmEventReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogHelper.log("APP ACCESS", 1,
                "Promo card alarm receiver : " + AppAccessController.getInstance().hasLockedApps());

        AppAccessController.processPromoCardEvent();
    }
}
