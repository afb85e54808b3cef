/*
 * Starts the password screen for the activity when SettingsFacade supplies a launch intent, adding
 * the activity's intruderBundle extras when there are any. Nothing happens if the activity is
 * finishing or no intent comes back.
 */
package com.bratavio.platform.activities;

import android.content.Intent;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.alerts.SettingsFacade;

class PasswordDialogRunnable implements Runnable {
    final BaseActionBarActivity activity;

    PasswordDialogRunnable(BaseActionBarActivity baseActionBarActivity) {
        this.activity = baseActionBarActivity;
    }

    @Override
    public void run() {
        if (!this.activity.isFinishing()) {
            Intent intent = SettingsFacade.createLaunchIntent(this.activity);
            if (intent != null) {
                LogHelper.log("UI", 1, "ActionBarActivity : PIN::onResume delay: show password dialog. isFinishing = " + this.activity.isFinishing());
                if (this.activity.intruderBundle != null) {
                    intent.putExtras(this.activity.intruderBundle);
                }
                // The result comes back to this activity's onActivityResult with request code 0.
                this.activity.startActivityForResult(intent, 0);
            }
        }
    }
}
