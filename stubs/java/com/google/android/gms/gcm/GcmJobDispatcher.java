/*
 * Part of the stand-in for Google Play services' GCM Network Manager (no registry serves it): the JobService
 * through which GcmNetworkManager hands its tasks to Android's JobScheduler. When a job is due it starts the
 * task's GcmTaskService with ACTION_TASK_READY, the tag and the extras. Needs a manifest entry with
 * android:permission="android.permission.BIND_JOB_SERVICE".
 */
package com.google.android.gms.gcm;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;

public class GcmJobDispatcher extends JobService {

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        PersistableBundle jobExtras = jobParameters.getExtras();
        String serviceName = jobExtras.getString(GcmNetworkManager.KEY_SERVICE);
        String tag = jobExtras.getString(GcmNetworkManager.KEY_TAG);
        PersistableBundle taskExtras = jobExtras.getPersistableBundle(GcmNetworkManager.KEY_EXTRAS);
        Intent intent = new Intent(GcmTaskService.SERVICE_ACTION_EXECUTE_TASK)
                .setClassName(this, serviceName)
                .putExtra(GcmTaskService.EXTRA_TAG, tag);
        if (taskExtras != null) {
            intent.putExtra(GcmTaskService.EXTRA_EXTRAS, new Bundle(taskExtras));
        }
        startService(intent);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }
}
