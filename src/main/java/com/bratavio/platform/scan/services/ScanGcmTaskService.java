package com.bratavio.platform.scan.services;

import com.google.android.gms.gcm.TaskParams;

/**
 * Runs the antivirus jobs 528-531 before Lollipop; the task tag is the job id.
 */
public class ScanGcmTaskService extends com.google.android.gms.gcm.GcmTaskService {
    @Override
    public int onRunTask(TaskParams params) {
        try {
            new ScanJobRunnable(Integer.parseInt(params.getTag())).run();
        } catch (NumberFormatException e) {
            return 2;
        }
        return 0;
    }
}
