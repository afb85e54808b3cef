package com.bratavio.platform.optimization.forcestop;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.optimization.OptimizationHelper;

/**
 * Stops one app at a time and reports each result to its callback on the main thread. The app's
 * background processes are killed; a watchdog reports failure when no result came in time.
 */
public class ForceStopper {

    /** Time allowed for one app, in ms. */
    static final long WATCHDOG_TIMEOUT = 5000L;

    private final ForceStopCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable watchdog = new OptimizationTaskRunnable(this);
    private String pendingPackage;

    public ForceStopper(ForceStopCallback callback) {
        this.callback = callback;
    }

    /** Killing background processes needs no special access, so it is always offered. */
    public static boolean isSupported() {
        return true;
    }

    public void forceStop(final Context context, final String packageName) {
        reset();
        pendingPackage = packageName;
        handler.postDelayed(watchdog, WATCHDOG_TIMEOUT);
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success;
                try {
                    ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
                    am.killBackgroundProcesses(packageName);
                    success = !OptimizationHelper.isAppRunning(appContext, packageName);
                } catch (Exception e) {
                    LogHelper.log("OPTIMIZATION", 5, "ForceStopper: kill failed for " + packageName + ": " + e);
                    success = false;
                }
                final boolean result = success;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        finish(packageName, result);
                    }
                });
            }
        }, "ForceStopper").start();
    }

    private void finish(String packageName, boolean success) {
        if (pendingPackage == null || !pendingPackage.equals(packageName)) {
            return;
        }
        handler.removeCallbacks(watchdog);
        pendingPackage = null;
        if (callback != null) {
            callback.onForceStopFinished(this, packageName, success);
        }
    }

    /** No result came in time: the pending stop is reported as failed. */
    void onWatchDogTimer() {
        String packageName = pendingPackage;
        if (packageName != null) {
            LogHelper.log("OPTIMIZATION", 3, "ForceStopper: watchdog fired for " + packageName);
            finish(packageName, false);
        }
    }

    public void goHome(Context context) {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(home);
    }

    public void reset() {
        handler.removeCallbacks(watchdog);
        pendingPackage = null;
    }
}
