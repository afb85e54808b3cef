/*
 * Runs the GCM service's one-off initialization work at background priority. It restarts the promo
 * timer only when the build info event source exists and is enabled.
 */
package com.bratavio.platform.appaccess.services;

import android.os.Process;

import com.bratavio.java.event.EventSource;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.appaccess.AppAccessController;

class GcmInitRunnable implements Runnable {

    final AppAccessGcmTaskService service;

    GcmInitRunnable(AppAccessGcmTaskService startService) {
        this.service = startService;
    }

    @Override
    public void run() {
        // Background priority keeps this setup from competing with foreground threads.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        LogHelper.log("APP ACCESS", 1, "Processing GCM onInitializeTasks()");

        EventSource currentSource = ApplicationManager.getInstance().getBuildInfo();
        // A null source skips the reset instead of throwing.
        if (currentSource != null && currentSource.isEnabled()) {
            AppAccessController.resetPromoTimer();
        }
    }
}
