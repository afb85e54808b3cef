/*
 * Stand-in for com.google.android.gms.gcm.GcmNetworkManager (Google Play services), which no registry
 * serves. It really schedules: on API 21 and up each task becomes a JobScheduler job run by
 * GcmJobDispatcher, below that an AlarmManager alarm that starts the task's GcmTaskService. The job id of
 * each (service, tag) pair is kept in the private preferences "gcm_network_manager" so that cancelTask and
 * cancelAllTasks find the jobs again.
 */
package com.google.android.gms.gcm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.os.SystemClock;

import java.util.Map;

public class GcmNetworkManager {
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_RESCHEDULE = 1;
    public static final int RESULT_FAILURE = 2;

    static final String KEY_SERVICE = "gcm_service";
    static final String KEY_TAG = "gcm_tag";
    static final String KEY_EXTRAS = "gcm_extras";
    private static final String PREFS = "gcm_network_manager";
    private static final String NEXT_ID = "next_id";
    private static final int FIRST_JOB_ID = 0x47430000;

    private static GcmNetworkManager instance;
    private final Context context;

    private GcmNetworkManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized GcmNetworkManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new GcmNetworkManager(context);
        }
        return instance;
    }

    public synchronized void schedule(Task task) {
        int id = jobId(task.getServiceName(), task.getTag(), true);
        if (Build.VERSION.SDK_INT >= 21) {
            JobInfo.Builder builder = new JobInfo.Builder(id, new ComponentName(context, GcmJobDispatcher.class));
            PersistableBundle jobExtras = new PersistableBundle();
            jobExtras.putString(KEY_SERVICE, task.getServiceName());
            jobExtras.putString(KEY_TAG, task.getTag());
            if (task.getExtras() != null) {
                jobExtras.putPersistableBundle(KEY_EXTRAS, toPersistable(task.getExtras()));
            }
            builder.setExtras(jobExtras);
            builder.setRequiresCharging(task.getRequiresCharging());
            builder.setPersisted(task.isPersisted());
            builder.setRequiredNetworkType(networkType(task.getRequiredNetwork()));
            if (task instanceof PeriodicTask) {
                builder.setPeriodic(((PeriodicTask) task).getPeriod() * 1000L);
            } else {
                OneoffTask oneoff = (OneoffTask) task;
                builder.setMinimumLatency(oneoff.getWindowStart() * 1000L);
                builder.setOverrideDeadline(oneoff.getWindowEnd() * 1000L);
            }
            ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).schedule(builder.build());
        } else {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent operation = alarmIntent(id, task.getServiceName(), task.getTag(), task.getExtras());
            if (task instanceof PeriodicTask) {
                long period = ((PeriodicTask) task).getPeriod() * 1000L;
                alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                        SystemClock.elapsedRealtime() + period, period, operation);
            } else {
                alarmManager.set(AlarmManager.ELAPSED_REALTIME,
                        SystemClock.elapsedRealtime() + ((OneoffTask) task).getWindowEnd() * 1000L, operation);
            }
        }
    }

    public synchronized void cancelTask(String tag, Class<?> service) {
        int id = jobId(service.getName(), tag, false);
        if (id != -1) {
            cancel(id, service.getName(), tag);
        }
    }

    public synchronized void cancelAllTasks(Class<?> service) {
        String prefix = service.getName() + "|";
        for (Map.Entry<String, ?> entry : prefs().getAll().entrySet()) {
            if (entry.getKey().startsWith(prefix)) {
                cancel((Integer) entry.getValue(), service.getName(), entry.getKey().substring(prefix.length()));
            }
        }
    }

    private void cancel(int id, String serviceName, String tag) {
        if (Build.VERSION.SDK_INT >= 21) {
            ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancel(id);
        } else {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                    .cancel(alarmIntent(id, serviceName, tag, null));
        }
        prefs().edit().remove(serviceName + "|" + tag).apply();
    }

    private PendingIntent alarmIntent(int id, String serviceName, String tag, Bundle extras) {
        Intent intent = new Intent(GcmTaskService.SERVICE_ACTION_EXECUTE_TASK)
                .setClassName(context, serviceName)
                .putExtra(GcmTaskService.EXTRA_TAG, tag);
        if (extras != null) {
            intent.putExtra(GcmTaskService.EXTRA_EXTRAS, extras);
        }
        return PendingIntent.getService(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private int jobId(String serviceName, String tag, boolean create) {
        SharedPreferences prefs = prefs();
        String key = serviceName + "|" + tag;
        int id = prefs.getInt(key, -1);
        if (id == -1 && create) {
            id = prefs.getInt(NEXT_ID, FIRST_JOB_ID);
            prefs.edit().putInt(key, id).putInt(NEXT_ID, id + 1).apply();
        }
        return id;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static int networkType(int requiredNetworkState) {
        switch (requiredNetworkState) {
            case Task.NETWORK_STATE_CONNECTED:
                return JobInfo.NETWORK_TYPE_ANY;
            case Task.NETWORK_STATE_UNMETERED:
                return JobInfo.NETWORK_TYPE_UNMETERED;
            default:
                return JobInfo.NETWORK_TYPE_NONE;
        }
    }

    private static PersistableBundle toPersistable(Bundle extras) {
        PersistableBundle bundle = new PersistableBundle();
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Double) {
                bundle.putDouble(key, (Double) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            }
        }
        return bundle;
    }
}
