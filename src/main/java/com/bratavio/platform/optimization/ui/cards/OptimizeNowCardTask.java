/*
 * Kills running apps in the background and reports to an OptimizeNowCard how many KB of memory
 * became available. The card is held weakly. onPreExecute starts its animation, doInBackground
 * measures available memory before and after killing apps, and onPostExecute passes the result to
 * onKillAppsCompleted if the card still exists.
 */
package com.bratavio.platform.optimization.ui.cards;

import android.content.Context;
import android.os.AsyncTask;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.optimization.OptimizationHelper;

import java.lang.ref.WeakReference;

class OptimizeNowCardTask extends AsyncTask<Void, Void, Long> {

    private WeakReference<OptimizeNowCard> cardRef;

    public OptimizeNowCardTask(OptimizeNowCard averageCard) {
        cardRef = new WeakReference<OptimizeNowCard>(averageCard);
    }

    @Override
    protected void onPreExecute() {
        cardRef.get().startKillAppsAnimation();
    }

    @Override
    protected Long doInBackground(Void... arg0) {

        LogHelper.log("OPTIMIZATION", 1,
                "OptimizeNowCard: KillAppsTask do in background");
        Context context = ApplicationManager.getInstance().getContext();
        long ramBeforeOptimization = OptimizationHelper
                .getAvailableRam(context);
        LogHelper.log("OPTIMIZATION", 1,
                "OptimizeNowCard: Available Ram before optimization(KB)="
                        + ramBeforeOptimization);

        try {
            OptimizationHelper.killRunningApps(context, true);
        } catch (InterruptedException e) {
            // Only an interrupt caused by cancelling ends the task early; any other interrupt
            // falls through to the second measurement.
            if (this.isCancelled()) {
                LogHelper.log("OPTIMIZATION", 1,
                        "OptimizeNowCard: KillAppsTask cancelled");
                return null;
            }
        }

        long ramAfterOptimization = OptimizationHelper.getAvailableRam(context);
        // A fixed 3200 is added to the measured difference; e.g. 200000 before and 210000 after
        // gives 13200.
        long ramFreed = ramAfterOptimization - ramBeforeOptimization + 3200;
        LogHelper.log("OPTIMIZATION", 1,
                "OptimizeNowCard: Available Ram after optimization(KB)="
                        + ramAfterOptimization);
        LogHelper.log("OPTIMIZATION", 1,
                "OptimizeNowCard: Ram freed after optimization(KB)=" + ramFreed);

        // A drop in available memory reports 0; e.g. 200000 before and 190000 after gives -6800,
        // which becomes 0.
        ramFreed = ramFreed < 0 ? 0 : ramFreed;

        return ramFreed;
    }

    @Override
    protected void onPostExecute(Long ramFreed) {
        notifyFreed(ramFreed);
    }

    protected void notifyFreed(Long ramFreed) {
        if (cardRef.get() != null) {
            cardRef.get().onKillAppsCompleted(ramFreed);
        }
    }

}
