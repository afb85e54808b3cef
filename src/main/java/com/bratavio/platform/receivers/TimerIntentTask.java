package com.bratavio.platform.receivers;

import android.content.Intent;

import com.bratavio.java.bus.DelayedEventScheduler;

/**
 * Restores receiver state from the intent's data URI, then schedules through
 * DelayedEventScheduler.
 */
class TimerIntentTask implements Runnable {
    final QhTimerReceiver receiver;
    Intent intent;

    TimerIntentTask(QhTimerReceiver r, Intent i) {
        this.receiver = r;
        this.intent = i;
    }

    @Override
    public void run() {
        try {
            this.receiver.restoreFromUri(this.intent.getData());
        } catch (Exception e) {
            // can't restore from the intent data: cancel
            this.receiver.cancelIntentAlarm(this.intent);
            return;
        }
        int status = 0;
        DelayedEventScheduler scheduler = DelayedEventScheduler.getInstance();
        status = scheduler.post(10, this.receiver.intervalMillis);
        // Only a status of 4 cancels the alarm. Any other status leaves it running.
        if (4 == status) {
            this.receiver.cancelAlarm();
        }
    }
}
