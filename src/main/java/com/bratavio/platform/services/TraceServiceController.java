/*
 * Starts and stops continuous tracing on background threads and responds to bus event 38. onStart
 * launches the trace thread only when intruder capture is enabled. onStop re-enables location when
 * flag 128 is set and always launches the stop thread. Event 38 enables location unconditionally
 * and then calls onStop.
 */
package com.bratavio.platform.services;

import com.bratavio.java.StateUpdater;
import com.bratavio.java.event.EventListener;
import com.bratavio.java.bus.Handler2;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.alerts.SettingsFacade;
import com.bratavio.sdk.location.LocationHelper;

public class TraceServiceController
    implements EventListener, Handler2 {

    @Override
    public void onStop() {
        // Location is re-enabled only when the 128 bit is set. The stop thread starts in either
        // case.
        if (StateUpdater.isFlagSet(128L))
            LocationHelper.setLocationEnabled(true);
        (new ContinuousTraceStopThread(this)).start();
    }

    @Override
    public void onStart() {
        if (SettingsFacade.isIntruderCaptureEnabled()) {
            LogHelper.log("PUSH NOTIFICATION", 3, "ContinuousTraceService.start");
            (new ContinuousTraceThread(this)).start();
        }
    }

    @Override
    public int handle(int i, Object obj) {
        // Any event other than 38, or a 38 whose handling throws, returns 3.
        int result = 3;
        switch(i) {
            case 38: 
                try {
                    // Location is enabled before onStop, so if flag 128 is set, onStop enables it
                    // a second time. result becomes 2 only if both calls return without throwing.
                    LocationHelper.setLocationEnabled(true);
                    onStop();
                    result = 2;
                } catch (Exception exception) {
                    LogHelper.logException("PUSH NOTIFICATION", 5, "ContinuousTraceService.stop(): Exception", exception);
                }
                break;
            default:
                break;
        }
        return result;
    }
}
