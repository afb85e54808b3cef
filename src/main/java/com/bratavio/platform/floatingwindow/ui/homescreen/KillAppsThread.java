/*
 * Kills running apps on a background-priority thread and then records the optimization time. It
 * holds the Context only weakly, so the thread does not keep a screen alive.
 */
package com.bratavio.platform.floatingwindow.ui.homescreen;

import android.content.Context;
import android.os.Process;
import android.util.Log;

import com.bratavio.platform.optimization.OptimizationHelper;
import com.bratavio.platform.optimization.forcestop.OptimizationSettings;

import java.lang.ref.WeakReference;

class KillAppsThread extends Thread {
    private WeakReference<Context> contextRef;

    public KillAppsThread(Context con) {
        contextRef = new WeakReference<Context>(con);
    }

    @Override
    public void run() {
        log(Log.DEBUG, "onPostExecute");

        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        Context context = contextRef.get();
        // The application context is used for the long work; if the weak reference was collected,
        // nothing is killed.
        Context ctx = context == null ? null : context.getApplicationContext();
        if (ctx == null) {
            log(1, "context is null");
            contextRef = null;
        } else {
            // If killRunningApps is interrupted, the exception is swallowed and the optimization
            // time is not recorded.
            try {
                OptimizationHelper.killRunningApps(ctx, true);
                OptimizationSettings.setRecentOptimizationTime(ctx);
            } catch (InterruptedException ignored) {
            }

            log(Log.DEBUG, "kill running apps complete");

            // The reference is dropped once the work ends, so the Context is released.
            contextRef.clear();
            contextRef = null;
        }
    }

    void log(int level, String message) {
        logWithException(level, message, null);
    }

    void logWithException(int level, String message, Exception e) {
        FloatingDetailsScreen.log(level, "KillAppsThread: " + message, e);
    }
}
