/*
 * Stand-in for com.google.android.gms.gcm.GcmTaskService (Google Play services GCM Network Manager), which
 * no registry serves. A Service that runs a scheduled task: GcmNetworkManager (through GcmJobDispatcher or
 * an alarm) starts it with ACTION_TASK_READY and the task's tag; onRunTask then runs on a worker thread.
 * SERVICE_ACTION_INITIALIZE calls onInitializeTasks, where the app re-schedules its tasks.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmTaskService extends Service {
    public static final String SERVICE_ACTION_EXECUTE_TASK = "com.google.android.gms.gcm.ACTION_TASK_READY";
    public static final String SERVICE_ACTION_INITIALIZE = "com.google.android.gms.gcm.SERVICE_ACTION_INITIALIZE";
    static final String EXTRA_TAG = "tag";
    static final String EXTRA_EXTRAS = "extras";

    public abstract int onRunTask(TaskParams params);

    public void onInitializeTasks() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        String action = intent == null ? null : intent.getAction();
        if (SERVICE_ACTION_EXECUTE_TASK.equals(action)) {
            String tag = intent.getStringExtra(EXTRA_TAG);
            Bundle extras = intent.getBundleExtra(EXTRA_EXTRAS);
            final TaskParams params = new TaskParams(tag, extras);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        onRunTask(params);
                    } finally {
                        stopSelf(startId);
                    }
                }
            }, "GcmTaskService:" + tag).start();
        } else if (SERVICE_ACTION_INITIALIZE.equals(action)) {
            try {
                onInitializeTasks();
            } finally {
                stopSelf(startId);
            }
        } else {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
