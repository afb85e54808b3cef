/*
 * Runnable that drops its own thread to Android's background priority (10), logs that GCM task
 * initialization is being processed, and resumes MoveDataManager's promo timer.
 */
package com.bratavio.platform.services;

import android.os.Process;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.movetosdcard.backend.MoveDataManager;

class GcmInitTask implements Runnable {
    final MoveDataGcmService service;

    GcmInitTask(MoveDataGcmService moveDataGcmService) {
        service = moveDataGcmService;
    }

    @Override
    public void run() {
        Process.setThreadPriority(10);
        LogHelper.log("CAT_MOVE_DATA", 1, "Processing GCM onInitializeTasks()");
        MoveDataManager.resumePromoTimer();
    }
}
