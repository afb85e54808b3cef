/*
 * Runs the device optimization started from the quick settings notification as an AsyncTask and
 * mirrors its progress in the manager's shared RemoteViews. onPreExecute shows the animation and
 * clears the static optimiseEnabled flag. doInBackground calls OptimizationUtil and passes its
 * message to onProgressUpdate, which shows the tick and a toast. onPostExecute drops the manager's
 * optimiseTask reference, sets the flag back and hides the animation.
 */
package com.bratavio.platform.quicksettings.notification;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.View;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.alerts.OptimizationUtil;
import com.bratavio.platform.quicksettings.QuickSettingsResourceIds;
import com.bratavio.platform.quicksettings.receivers.QuickSettingsNotificationReceiver;
import com.bratavio.platform.utils.UiUtils;

/**
 * AsyncTask for optimising device.
 */
class OptimizeTask extends AsyncTask<Void, String, Void> {
    /**
     * Owner of the RemoteViews, context and notification updates; this task changes its views and
     * its optimiseTask field directly.
     */
    final FeatureNotificationManager notifier;

    OptimizeTask(final FeatureNotificationManager featureNotificationManager) {
        this.notifier = featureNotificationManager;
    }

    @Override
    protected void onPreExecute() {

        // update the views
        this.notifier.remoteViews.setViewVisibility(
                QuickSettingsResourceIds.iv_optimize_tick,
                View.GONE);
        // The animation stays on and the tick off until onProgressUpdate or onPostExecute reverses
        // them.
        this.notifier.remoteViews.setViewVisibility(
                QuickSettingsResourceIds.iv_optimize_anim,
                View.VISIBLE);

        // set optimise enabled to false
        FeatureNotificationManager.optimiseEnabled = false;

        // set the pending intent on the layout
        this.notifier.remoteViews.setOnClickPendingIntent(
                QuickSettingsResourceIds.ll_optimise_result,
                PendingIntent.getBroadcast(this.notifier.context, 0,
                        new Intent(this.notifier.context,
                                QuickSettingsNotificationReceiver.class),
                                PendingIntent.FLAG_UPDATE_CURRENT));

        // update notificaton
        this.notifier.updateOptimiseView(null);
    }

    @Override
    protected Void doInBackground(final Void... arg0) {

        try {
            // Cancellation is checked once, before the optimization. Otherwise the result message
            // is published, so the UI thread can show the tick and toast while this thread goes
            // on.
            if (isCancelled()) {
                LogHelper.log("QUICKSETTINGS_NOTIFICATION",
                        5,
                        "1 Error : Optimization task cancelled");
            }
            else {
                // call the optimization util
                publishProgress(new String[] {
                    OptimizationUtil
                            .optimizeFromQuickNotification()
                });
                // Keeps the task alive for 2000 ms after publishing, so the tick from
                // onProgressUpdate stays visible before onPostExecute re-enables optimization.
                SystemClock.sleep(2000);
            }
        }
        catch (final NoSuchMethodError e) {
            // NoSuchMethodError is an Error, not an Exception, so it needs its own catch if the
            // OptimizationUtil method is absent at runtime; the Exception catch below would not
            // stop it.
            LogHelper.log("QUICKSETTINGS_NOTIFICATION",
                    5,
                    "Error : Optimize utils method not found");
        }
        catch (final Exception e) {
            // On any failure nothing is published, so the tick is not shown, but onPostExecute
            // still hides the animation.
            LogHelper.log("QUICKSETTINGS_NOTIFICATION",
                    5,
                    "Error while optimizing device",
                    e);
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(final String... message) {
        // show the tick and hide the animation
        this.notifier.remoteViews.setViewVisibility(
                QuickSettingsResourceIds.iv_optimize_tick,
                View.VISIBLE);
        this.notifier.remoteViews.setViewVisibility(
                QuickSettingsResourceIds.iv_optimize_anim,
                View.GONE);
        // update notification
        this.notifier.updateOptimiseView(null);

        // Only the first value is used; a null message from OptimizationUtil updates the views but
        // shows no toast.
        final String string = message[0];
        if (string != null) {
            // With overlay permission the message shows as a long toast; otherwise it goes through
            // the error toast helper.
            if (FeatureNotificationManager.hasOverlayPermission()) {

                UiUtils.showLongToast(string,
                        0);
            }
            else {

                UiUtils.showErrorToast(string,
                        0);
            }

        }
    }

    @Override
    protected void onPostExecute(final Void result) {

        // Drops the manager's handle to this finished task; the tick shown by onProgressUpdate is
        // left visible.
        this.notifier.optimiseTask = null;

        // set optimise enabled to true
        FeatureNotificationManager.optimiseEnabled = true;

        // Hide Animation.
        this.notifier.remoteViews.setViewVisibility(
                QuickSettingsResourceIds.iv_optimize_anim,
                View.GONE);
        this.notifier.updateOptimiseView(null);
    }
}
