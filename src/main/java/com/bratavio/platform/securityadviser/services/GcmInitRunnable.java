/*
 * Runs on the thread started from SecurityAdviserGcmTaskService.onInitializeTasks. It lowers that
 * thread to background priority, then logs and checks for pending alarm events through
 * SecurityCardManager.
 */
package com.bratavio.platform.securityadviser.services;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.securityadviser.cards.SecurityCardManager;

class GcmInitRunnable implements Runnable {

    final SecurityAdviserGcmTaskService service;

    GcmInitRunnable(SecurityAdviserGcmTaskService gcmService)
    {
        service = gcmService;
    }

    @Override
    public void run()
    {

        // setThreadPriority applies to the calling thread, so only this worker thread is lowered.
        android.os.Process
                .setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        LogHelper
                .log("SECURITY ADVISER", 3,
                        "SecurityAdviserGcmTaskService  :Processing GCM onInitializeTasks()");

        SecurityCardManager.checkPendingAlarmEvents();
    }




}
