package com.bratavio.sdk.broadcastmessage;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;

import com.bratavio.lib.logging.LogHelper;

/**
 * Runs the broadcast message jobs scheduled through GcmNetworkManager (below API 21); the task tag
 * is the job id, as for {@link JobSchedulerService}.
 */
public class GcmJobService extends GcmTaskService {

    @Override
    public int onRunTask(TaskParams taskParams) {
        LogHelper.log("BROADCAST_MESSAGE_JAR", 1, "GcmJobService:: onRunTask tag " + taskParams.getTag());
        new BroadcastJob(this, Integer.parseInt(taskParams.getTag()), null).run();
        return GcmNetworkManager.RESULT_SUCCESS;
    }
}
