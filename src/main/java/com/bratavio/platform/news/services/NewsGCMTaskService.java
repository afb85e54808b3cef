/*
 * Task service that the news timer targets on devices older than Lollipop. Each run hands the work
 * to NewsController.startNewsJob and reports success to the network manager.
 */
package com.bratavio.platform.news.services;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;
import com.bratavio.platform.news.newsdelivery.NewsController;

public class NewsGCMTaskService extends GcmTaskService {
    @Override
    public int onRunTask(TaskParams taskParams) {
        NewsController.startNewsJob();
        // The task is not rescheduled.
        return GcmNetworkManager.RESULT_SUCCESS;
    }

    @Override
    public void onInitializeTasks() {
        super.onInitializeTasks();
    }
}
