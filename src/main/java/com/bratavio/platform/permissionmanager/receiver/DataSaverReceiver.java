package com.bratavio.platform.permissionmanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.permissionmanager.sync.PermissionController;

/**
 * Registered by PermissionService (Android N and later) for
 * ConnectivityManager.ACTION_RESTRICT_BACKGROUND_CHANGED: when the user turns Data Saver on or
 * off, the data saver card is shown or taken down to match.
 */
public class DataSaverReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogHelper.log("PERMISSION", 3, "DataSaverReceiver: background data restriction changed");
        PermissionController.addDataSaverCard();
    }
}
