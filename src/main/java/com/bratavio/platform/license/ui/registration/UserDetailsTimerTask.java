package com.bratavio.platform.license.ui.registration;

import android.app.Activity;
import android.util.Log;

import java.util.TimerTask;

import com.bratavio.lib.logging.LogHelper;

/** Timeout timer task */
class UserDetailsTimerTask extends TimerTask {

    final UserDetailsFragment host;

    UserDetailsTimerTask(UserDetailsFragment userDetailsFragment) {
        host = userDetailsFragment;
    }

    /** Called when the timer elapses. */
    @Override
    public void run() {
        LogHelper.log("SETTINGS", 1, "Update user details Timer is finished.");
        // Cleared before the checks, so the fragment sees no running timer even when the activity
        // is already gone.
        host.progressTimer = null;

        // With no activity there is nothing to post to, and the result is dropped.
        if(host.getActivity() == null || host.isDetached()) {
            LogHelper.log("SETTINGS", Log.DEBUG, "activity finished.");
            return;
        }
        // The timer does not run on the UI thread, so the update is posted to it
        Activity activity = host.getActivity();
        activity.runOnUiThread(new UserDetailsTimerRunnable(this));
    }
}
