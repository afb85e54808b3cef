/*
 * Broadcast receiver that passes package install, removal and change broadcasts to
 * AppAccessManager along with the package name. An added package counts as an upgrade only when
 * EXTRA_REPLACING is true. CHANGED and REPLACED both go to onPackageChanged, and any other action
 * is ignored.
 */
package com.bratavio.sdk.appaccess;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import com.bratavio.lib.logging.LogHelper;

class PackageChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // The package name is the scheme-specific part of the intent data, so
        // "package:com.example.app" gives "com.example.app".
        final String packageName = intent.getData().getEncodedSchemeSpecificPart();
        LogHelper.log("APP ACCESS", 1,
                "AAM : Receiver : " + action + " : " + packageName);
        if ((action.equals(Intent.ACTION_PACKAGE_ADDED))) {
            Bundle extras = intent.getExtras();
            boolean isUpgrade = extras != null && extras.getBoolean(Intent.EXTRA_REPLACING,
                    false);
            AppAccessManager.onPackageAdded(context, packageName, isUpgrade);
        } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            AppAccessManager.onPackageRemoved(context, packageName);
        } else if (action.equals(Intent.ACTION_PACKAGE_CHANGED) ||
                action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
            AppAccessManager.onPackageChanged(context, packageName);
        }
    }
}
