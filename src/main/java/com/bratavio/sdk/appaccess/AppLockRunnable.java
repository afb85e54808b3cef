/*
 * Runnable that shows the lock overlay for one package. It creates the shared LockScreenView in
 * AppAccessManager.pendingTask if there is none, loads the app's label and icon into it, registers
 * the intruder receiver and then shows the overlay. Any exception is logged and swallowed, so it
 * never reaches the thread that runs this.
 */
package com.bratavio.sdk.appaccess;

import android.content.Context;
import com.bratavio.lib.logging.LogHelper;

final class AppLockRunnable implements Runnable {
    final String packageName;
    final Context context;

    AppLockRunnable(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
    }

    @Override
    public void run() {
        try {
            // One view is reused across runs; creating it only when null keeps a single overlay
            // instance, and showOverlay returns early if that view is already shown.
            if (AppAccessManager.pendingTask == null) {
                AppAccessManager.pendingTask = new LockScreenView(context.getApplicationContext(),
                        AppAccessManager.deviceStateChecker);
            }
            AppAccessManager.pendingTask.loadAppInfo(context.getApplicationContext(), packageName);
            AppAccessManager.registerIntruderReceiver(context);
            AppAccessManager.pendingTask.showOverlay(context);
        } catch (Exception e) {
            LogHelper.logException("APP ACCESS",
                    5,
                    "Error while showing lock screen for package : " + packageName, e);
            e.printStackTrace();
        }
    }
}
