/*
 * Runnable that checks one package through the AppPrivacyScanner singleton on whatever thread runs
 * it, using the package name and context fixed by its constructor.
 */
package com.bratavio.sdk.privacy;

import android.content.Context;

class ScanTask implements Runnable
{
    final PackageChangeReceiver receiver;
    final Context context;
    final String packageName;

    ScanTask(PackageChangeReceiver receiver, String packageName, Context context)
    {
        this.receiver = receiver;
        this.packageName = packageName;
        this.context = context;
    }

    @Override
    public void run()
    {
        AppPrivacyScanner.getInstance().checkPackage(packageName, context);
    }


}
