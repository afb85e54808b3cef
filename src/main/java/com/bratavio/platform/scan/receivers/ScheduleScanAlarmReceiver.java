package com.bratavio.platform.scan.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratavio.platform.scan.engine.schedule.ScheduleScanController;

/**
 * Alarm fallback of the scheduled scan job 530 (ScheduleScanController.createScheduleIntent).
 */
public class ScheduleScanAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ScheduleScanController.executeScheduledScan2();
            }
        }).start();
    }
}
