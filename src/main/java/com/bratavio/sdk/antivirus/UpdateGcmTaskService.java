package com.bratavio.sdk.antivirus;

import com.google.android.gms.gcm.TaskParams;

/**
 * Runs the scheduled signature update (job 527) on devices before Lollipop, where UpdateManager
 * schedules it through GCM.
 */
public class UpdateGcmTaskService extends com.google.android.gms.gcm.GcmTaskService {
    @Override
    public int onRunTask(TaskParams params) {
        new Thread(new UpdateRunnable(this)).start();
        return 0;
    }
}
