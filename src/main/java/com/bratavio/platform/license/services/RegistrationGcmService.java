/*
 * GCM task service that runs each scheduled task in GcmRegisterTask and each re-initialization in
 * GcmInitTask, each on a new thread.
 */
package com.bratavio.platform.license.services;

import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;

@SuppressWarnings("GoogleAppIndexingApiWarning")
public class RegistrationGcmService extends GcmTaskService {


    @Override
    public int onRunTask(final  TaskParams taskParams) {
        Thread thread = new Thread(new GcmRegisterTask(this,taskParams));
        thread.start();
        // 0 is GcmNetworkManager.RESULT_SUCCESS, returned before the worker thread has read the
        // tag.
        return 0;
    }

    @Override
    public void onInitializeTasks() {
        super.onInitializeTasks();

        new Thread(new GcmInitTask(this)).start();
    }
}
