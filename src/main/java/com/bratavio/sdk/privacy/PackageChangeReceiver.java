package com.bratavio.sdk.privacy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.bratavio.lib.logging.LogHelper;

/**
 * Registered by PrivacyController for package added, removed, changed and replaced broadcasts.
 * Each one has the changed package checked again (ScanTask) off the main thread: an installed or
 * updated app is scanned and stored, a removed one is dropped from the privacy database.
 */
class PackageChangeReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Uri data = intent.getData();
        String packageName = data != null ? data.getSchemeSpecificPart() : null;
        LogHelper.log("PRIVACY_ADVISOR_SDK", 3, "PackageChangeReceiver: " + intent.getAction() + " : " + packageName);
        if (packageName != null)
        {
            new Thread(new ScanTask(this, packageName, context.getApplicationContext())).start();
        }
    }
}
