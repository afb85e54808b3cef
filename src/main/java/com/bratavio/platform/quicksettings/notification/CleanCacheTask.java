/*
 * Runs a cache clean for the quick settings notification as an AsyncTask. onPreExecute shows the
 * progress animation and sets static flags shared through FeatureNotificationManager.
 * doInBackground calls CleanCacheHelper and stores the byte count. onPostExecute or onCancelled
 * then hands a result message, or null, to the manager's onCleanCacheCompleted. The static
 * cleanCachePending flag keeps a second task from starting while one is pending; this class sets
 * that flag but never clears it.
 */
package com.bratavio.platform.quicksettings.notification;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.size.SizeFormatter;
import com.bratavio.platform.alerts.CleanCacheHelper;
import com.bratavio.platform.quicksettings.QuickSettingsResourceIds;
import com.bratavio.platform.quicksettings.QuickSettingsStrings;
import com.bratavio.platform.quicksettings.receivers.QuickSettingsNotificationReceiver;
import com.bratavio.platform.utils.ResourceUtils;

/**
 * AsyncTask that cleans the cache from the quick settings notification.
 */
class CleanCacheTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Written on the background thread in doInBackground and read in onPostExecute on the UI
     * thread; AsyncTask orders these calls, so the value is visible there. It stays 0 on the
     * dismissed-card path and when the clean fails.
     */
    long cleanedBytes = 0;

    final FeatureNotificationManager notifier;

    CleanCacheTask(final FeatureNotificationManager featureNotificationManager) {
        this.notifier = featureNotificationManager;
    }

    @Override
    protected void onPreExecute() {
        LogHelper.log("QUICKSETTINGS_NOTIFICATION", 1, "clean cache task pre execute");
        // A clean already pending from any instance makes this task cancel itself. Once cancel is
        // called here, AsyncTask reports through onCancelled rather than onPostExecute.
        if (FeatureNotificationManager.cleanCachePending) {
            LogHelper.log("QUICKSETTINGS_NOTIFICATION", 1,
                    "CleanCacheAsyncTask : onPreExecute : already running hence return ");
            cancel(false);
        }
        else {
            // Swaps the done tick for the running animation in the shared RemoteViews before the
            // notification is redrawn.
            this.notifier.remoteViews.setViewVisibility(
                    QuickSettingsResourceIds.iv_cache_clean_tick,
                    View.GONE);
            this.notifier.remoteViews.setViewVisibility(
                    QuickSettingsResourceIds.iv_cache_clean_anim,
                    View.VISIBLE);
            LogHelper.log("QUICKSETTINGS_NOTIFICATION", 1,
                    "Updating clean cache view : onPreExecute : 1");
            // Clicking the result area sends a broadcast to QuickSettingsNotificationReceiver.
            // With request code 0 and FLAG_UPDATE_CURRENT, a matching existing PendingIntent is
            // reused and updated instead of a new one being made.
            this.notifier.remoteViews.setOnClickPendingIntent(
                    QuickSettingsResourceIds.ll_clean_cache_result,
                    PendingIntent.getBroadcast(this.notifier.context, 0,
                            new Intent(this.notifier.context, QuickSettingsNotificationReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT));
            this.notifier.updateCleanCacheView(null);
            // Set only after the views are pushed, so the guard above rejects any task started
            // while this one runs.
            FeatureNotificationManager.cleanCachePending = true;
            FeatureNotificationManager.cacheResultShown = false;
        }
    }

    @Override
    protected Boolean doInBackground(final Void... arg0) {
        // When CleanCacheHelper reports the card as dismissed, no clean runs and the task succeeds
        // with 0 bytes, which onPostExecute turns into the empty cache message.
        final boolean isCacheCleaned = CleanCacheHelper.isCleanCardDismissed();
        LogHelper.log("QUICKSETTINGS_NOTIFICATION", 1, "cleaning cache task:isCacheCleaned: " + isCacheCleaned);

        boolean result;

        if (isCacheCleaned) {
            this.cleanedBytes = 0;
            result = true;
        }
        else {
            try {
                // Checked only once, before the clean starts; a cleanCache call already running is
                // not interrupted.
                if (isCancelled()) {
                    result = false;
                }
                else {
                    LogHelper.log("QUICKSETTINGS_NOTIFICATION", 1, "Calling Cleaning cahe");
                    this.cleanedBytes = CleanCacheHelper.cleanCache();
                    LogHelper.log("QUICKSETTINGS_NOTIFICATION", 1, "Cleaning cahe done. res = " + this.cleanedBytes);

                    result = true;
                }
            }
            catch (final Exception e) {
                // Any exception from the helper is logged and mapped to false, so onPostExecute
                // clears the result instead of the task failing on the worker thread.
                LogHelper.log("QUICKSETTINGS_NOTIFICATION", 5, "Error while cleaning cache", e);
                result = false;
            }
        }

        return result;
    }

    @Override
    protected void onCancelled() {
        LogHelper.log("QUICKSETTINGS_NOTIFICATION", 1, "clean cache task: cancelled");
        // A null message reports no result, the same as a failed clean.
        this.notifier.onCleanCacheCompleted(null);
    }

    /**
     * On success shows the cleaned size or the empty cache message, otherwise clears the result.
     */
    @Override
    protected void onPostExecute(final Boolean result) {
        // Example: a clean returning 1048576 bytes fills the success string with the SizeFormatter
        // text for that value, while 0 bytes, including the dismissed-card path, shows the empty
        // cache string.
        if (!result) {
            LogHelper.log("QUICKSETTINGS_NOTIFICATION", 1, "clean cache task: on post execute: failed to clean cache");
            this.notifier.onCleanCacheCompleted(null);
        }
        else if ((long) 0 != this.cleanedBytes) {
            LogHelper.log("QUICKSETTINGS_NOTIFICATION", 1, "clean cache task: on post execute: 0 bytes cleaned");
            this.notifier.onCleanCacheCompleted(ResourceUtils.getFormattedString(QuickSettingsStrings.qs_cache_cleaned_success_msg,
                    SizeFormatter.formatDouble(this.cleanedBytes)));
        }
        else {
            LogHelper.log("QUICKSETTINGS_NOTIFICATION", 1, "clean cache task: on post execute: bytes cleaned = "
                    + this.cleanedBytes);
            this.notifier.onCleanCacheCompleted(ResourceUtils.getString(QuickSettingsStrings.qs_empty_cache_notification));
        }
    }
}
