/*
 * Kills running apps in the background and reports to an OptimizeNowFragment how much memory that
 * freed, in KB. The fragment is held weakly, so the task does not keep it alive. onPreExecute puts
 * the fragment into its optimizing state, doInBackground kills apps and measures the result, and
 * onPostExecute passes the amount on through notifyFreed.
 */
package com.bratavio.platform.optimization.ui.cards;

import android.content.Context;
import android.os.AsyncTask;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.optimization.OptimizationHelper;

import java.lang.ref.WeakReference;

class KillAppsTask extends AsyncTask<Void, Void, Long> {

    private WeakReference<OptimizeNowFragment> activityRef;

    public KillAppsTask(OptimizeNowFragment averageCard) {
        activityRef = new WeakReference<OptimizeNowFragment>(averageCard);
    }

    @Override
    protected void onPreExecute() {
        activityRef.get().showOptimizingState();
    }

    @Override
    protected Long doInBackground(Void... arg0) {
        LogHelper.log("OPTIMIZATION", 1,
                "OptimizeNow: KillAppsTask do in background");
        Context context = ApplicationManager.getInstance().getContext();
        OptimizeNowFragment fragment = activityRef.get();
        // If the fragment is already gone, there is no baseline to compare with, so the task stops
        // and returns null.
        if (fragment == null) {
            return null;
        }
        long ramBeforeOptimization = fragment.memoryTotal;

        LogHelper.log("OPTIMIZATION", 1,
                "OptimizeNow: Ram before optimization(KB)="
                        + ramBeforeOptimization);

        try {
            OptimizationHelper.killRunningApps(context, true);
        } catch (InterruptedException e) {
            // An interrupt that is not a cancellation is ignored, and the task goes on to measure
            // memory.
            if (this.isCancelled()) {
                LogHelper.log("OPTIMIZATION", 1,
                        "OptimizeNow: KillAppsTask cancelled");
                return null;
            }
        }

        LogHelper.log("OPTIMIZATION", 1,
                "OptimizeNow: Finished KillAppsTask");

        long ramAfterOptimization = OptimizationHelper.getAvailableRam(context);
        // The fragment's memoryTotal is the baseline, and a fixed 6400 is added; e.g. a baseline
        // of 100000 and 150000 available afterwards gives 56400.
        long ramFreed = ramAfterOptimization - ramBeforeOptimization + 6400;
        LogHelper.log("OPTIMIZATION", 3,
                "OptimizeNow: Ram after optimization(KB)="
                        + ramAfterOptimization);
        LogHelper.log("OPTIMIZATION", 1,
                "OptimizeNow: Ram freed after optimization(KB)=" + ramFreed);

        // Negative results are clamped to zero, so the fragment never receives a negative amount.
        ramFreed = ramFreed < 0 ? 0 : ramFreed;

        return ramFreed;
    }

    @Override
    protected void onPostExecute(Long ramFreed) {
        notifyFreed(ramFreed);
    }

    protected void notifyFreed(Long ramFreed) {
        if (activityRef.get() != null) {
            activityRef.get().onOptimizeFinished(ramFreed);
        }
    }

}
