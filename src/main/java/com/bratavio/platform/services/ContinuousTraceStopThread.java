/*
 * A thread that stops continuous location tracing and then removes the given controller as
 * notifier 4 from the application manager.
 */
package com.bratavio.platform.services;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.sdk.location.LocationHelper;

/**
 * Thread to stop continuous trace service
 *
 */
class ContinuousTraceStopThread extends Thread {
    final TraceServiceController controller;

    ContinuousTraceStopThread(TraceServiceController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        // Any exception from either step is logged and not rethrown; if stopping the trace throws,
        // the removal step is skipped and the notifier stays registered.
        try {
            LogHelper.log("PUSH NOTIFICATION", 3,"ContinuousTraceService.stop");
            LocationHelper.stopContinuousTrace();
            ApplicationManager.getInstance().removeNotifier(4, controller, 1000);
        } catch(Exception exception) {
            LogHelper.logException("PUSH NOTIFICATION", 3, "ContinuousTraceService.stop(): Exception", exception);
        }
    }
}
