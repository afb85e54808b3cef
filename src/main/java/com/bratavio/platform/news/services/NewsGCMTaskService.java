package com.bratavio.platform.news.services;

import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;
import com.bratavio.platform.news.newsdelivery.NewsController;

/**
 * Runs the news timer before Lollipop, as chosen by NewsTimer.getServiceComponent.
 */
public class NewsGCMTaskService extends GcmTaskService {
    @Override
    public int onRunTask(TaskParams taskParams) {
        NewsController.startNewsJob();
        // 0 is GcmNetworkManager.RESULT_SUCCESS, so the task is not rescheduled.
        return 0;
    }

    @Override
    public void onInitializeTasks() {
        super.onInitializeTasks();
    }
}
