/*
 * When a cache clean finishes, schedules automatic cleaning one week apart and, if the card's
 * fragment still has an activity, posts a rescan task to its UI thread.
 */
package com.bratavio.platform.cleancache.ui.autoclean;

import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.sdk.cleancache.CacheCleanListener;
import com.bratavio.sdk.cleancache.CleanCacheApi;

/**
 * Callback that sets alarms when cache cleaning is finished
 */
class CleanDoneCallback implements CacheCleanListener {

    final AutoCleanCard fragment;

    CleanDoneCallback(final AutoCleanCard fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCleanFinished(final int callbackId) {
        // WEEK_IN_MILLIS is 604800000 ms; callbackId is ignored, so any finished clean schedules
        // this.
        CleanCacheApi.scheduleAutoCleaning(ApplicationManager.getAppContext(), DateUtils.WEEK_IN_MILLIS);
        LogHelper.log("SCAN_CACHE", 1, "done cleaning cache before setting auto clean cache ON");

        final FragmentActivity activity = fragment.getActivity();
        // getActivity is null once the fragment is detached, and the rescan is then skipped rather
        // than posted.
        if (activity != null) {
            activity.runOnUiThread(new RescanTask(this));
        }

    }
}
