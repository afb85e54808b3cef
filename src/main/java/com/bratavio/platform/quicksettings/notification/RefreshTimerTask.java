package com.bratavio.platform.quicksettings.notification;

import java.util.TimerTask;

/**
 * Timer task that removes the clean cache result from the notification.
 */
class RefreshTimerTask extends TimerTask {
    final FeatureNotificationManager notifier;

    RefreshTimerTask(final FeatureNotificationManager featureNotificationManager) {
        this.notifier = featureNotificationManager;
    }

    @Override
    public void run() {
        // Runs on the Timer's own thread, not on the main thread.
        this.notifier.removeCleanCacheResult();
    }
}
