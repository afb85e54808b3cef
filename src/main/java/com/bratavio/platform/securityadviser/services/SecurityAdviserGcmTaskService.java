package com.bratavio.platform.securityadviser.services;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;
import com.bratavio.lib.logging.LogHelper;

/**
 * A {@link com.google.android.gms.gcm.GcmTaskService} which runs scheduled
 * Security Adviser tasks and adds the matching cards
 */
public class SecurityAdviserGcmTaskService extends GcmTaskService
{


    @Override
    public int onRunTask(TaskParams taskParams) {

        LogHelper.log("SECURITY ADVISER",1,"SecurityAdviserGcmTaskService : onRunTask()");
        // Cards are added on this task's own background thread, so success is reported after that
        // work. GcmTaskThread.run catches and logs its own failures.
        final GcmTaskThread gcmTaskThread= new GcmTaskThread(this,taskParams);
        gcmTaskThread.run();

        return GcmNetworkManager.RESULT_SUCCESS;
    }

@Override
public void onInitializeTasks(){
        super.onInitializeTasks();

        // Pending alarm events are rechecked on a new thread, so the caller is not blocked.
        new Thread(new GcmInitRunnable(this)).start();


}
}
