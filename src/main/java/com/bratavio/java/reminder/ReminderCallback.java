/*
 * Receives the result of the license sync task and redraws the trial or expiry reminder with force
 * on and refresh off, so no second sync starts.
 */
package com.bratavio.java.reminder;

import com.bratavio.java.StateUpdater;
import com.bratavio.platform.utils.ResultListener;
import com.bratavio.platform.utils.TaskResult;

class ReminderCallback implements ResultListener {
    final LicenseReminder reminder;

    ReminderCallback(LicenseReminder reminder_) {
        reminder = reminder_;
    }

    @Override
    public void onActionSelected(TaskResult result) {
        if (StateUpdater.isFlagSet(8L)) {
            reminder.showTrial(true, false);
        } else {
            reminder.showExpiryReminder(true, false);
        }
    }

    @Override
    public void onAsyncTaskStarted(TaskResult result) {
    }
}
