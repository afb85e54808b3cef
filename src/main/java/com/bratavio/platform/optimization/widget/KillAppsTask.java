/*
 * Frees memory off the UI thread by killing running apps, then reports the measured gain to an
 * OptimizationWidget. The background step reads available RAM, kills apps, reads RAM again,
 * publishes the clamped difference and sleeps a second. The UI thread then receives showResult
 * with that figure, followed by onKillAppsComplete.
 */
package com.bratavio.platform.optimization.widget;

import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.optimization.OptimizationHelper;

import java.lang.ref.WeakReference;

/**
 * Kills running apps in the background and reports the freed RAM to the widget.
 */
class KillAppsTask extends AsyncTask<Void, Long, Void> {

    /**
     * Held weakly so the running task does not keep the widget alive; each callback checks it for
     * null and only logs if it is gone.
     */
    private WeakReference<OptimizationWidget> listenerRef;

    public KillAppsTask(OptimizationWidget listener) {
        listenerRef = new WeakReference<OptimizationWidget>(listener);
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        return killAppsInBackground(arg0);
    }

    protected Void killAppsInBackground(Void... arg0) {
        LogHelper.log("OPTIMIZATION", 1, "OptimizationWidget: KillAppsTask do in background");

        Context ctx = ApplicationManager.getInstance().getContext();

        long ramBefore = OptimizationHelper.getAvailableRam(ctx);
        LogHelper.log("OPTIMIZATION", 1, "OptimizationWidget: Ram before optimization [KB]=" + ramBefore);

        // An interrupt during killing is ignored unless the task was cancelled, so the RAM figures
        // are still measured and published.
        try {
            OptimizationHelper.killRunningApps(ctx, true);
        } catch (InterruptedException e) {
            if (isCancelled()) {
                LogHelper.log("OPTIMIZATION", 1, "OptimizationWidget: KillAppsTask cancelled");
                return null;
            }
        }

        LogHelper.log("OPTIMIZATION", 1, "OptimizationWidget: Finished killing apps");

        long ramAfter = OptimizationHelper.getAvailableRam(ctx);
        // Figures are in KB per the logs, and a fixed 300 is added: 1000 before and 1200 after
        // gives 500.
        long ramDiff = ramAfter - ramBefore + 300;

        LogHelper.log("OPTIMIZATION", 1, "OptimizationWidget: Ram after optimization [KB]=" + ramAfter);
        LogHelper.log("OPTIMIZATION", 1, "OptimizationWidget: Ram freed after optimization [KB]=" + ramDiff);

        // A large drop still goes negative: 2000 before and 1500 after gives -200, which is
        // clamped to 0.
        if (ramDiff < 0) {
            ramDiff = 0;
        }
        // Published before the one-second sleep, so the widget shows the result about a second
        // before onKillAppsComplete arrives.
        this.publishProgress(ramDiff);

        // Sleep for a second before finishing
        SystemClock.sleep(1000);
        return null;
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        updateProgress(values);
    }

    protected void updateProgress(Long... values) {
        // Only the first value is read, and killAppsInBackground publishes exactly one.
        long memInfo = values[0];
        if (listenerRef.get() == null) {
            LogHelper.log("OPTIMIZATION", 5, "OptimizationWidget: Kill apps task on progress but ref is null");
        } else {
            listenerRef.get().showResult(memInfo);
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        onTaskFinished(result);
    }

    protected void onTaskFinished(Void result) {
        if (listenerRef.get() == null) {
            LogHelper.log("OPTIMIZATION", 5, "OptimizationWidget: Kill apps task on post execute but ref is null");
        } else {
            listenerRef.get().onKillAppsComplete();
        }
    }
}
