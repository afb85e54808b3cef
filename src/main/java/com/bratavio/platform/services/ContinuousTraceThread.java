/*
 * Runs on its own thread to start a continuous location trace from the stored trace push setting
 * for "1" with IN_PROGRESS status. If the setting is found, it restores the GPS toggle, sets the
 * low-battery flag, and starts a new LocationReporter. It then registers the owning controller for
 * code 4 with value 1000. If no setting is found, it clears the saved GPS toggle. Any exception
 * inside the try is logged and swallowed.
 */
package com.bratavio.platform.services;

import com.bratavio.java.deviceapi.NotificationStatus;
import com.bratavio.java.deviceapi.PushSettings;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.FeatureFlags;
import com.bratavio.platform.antitheft.backend.LocationReporter;
import com.bratavio.platform.alerts.PushUtils;
import com.bratavio.sdk.location.LocationHelper;

class ContinuousTraceThread extends Thread {
    final TraceServiceController owner;

    ContinuousTraceThread(TraceServiceController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The cast sits outside the try, so if flag 17 holds another type, the exception is not
        // caught and ends the thread.
        TraceServiceController context = (TraceServiceController) ApplicationManager.getInstance().getPolicyHandler().getFlag(17);
        LocationReporter traceReporter;
        try {
            String pushRequest = PushUtils.getTraceSetting("1", NotificationStatus.IN_PROGRESS);
            if (pushRequest != null) {
                if (PushSettings.getGpsToggled()) {
                    LocationHelper.setGpsToggled(ApplicationManager.getAppContext(), true);
                }
                traceReporter = new LocationReporter();
                // The flag is true when FeatureFlags.isAdvanceFdn() is false, or when code 3 is
                // supported and premium has lapsed. For example, advance, code 3 supported and
                // premium lapsed gives true.
                if (!FeatureFlags.isAdvanceFdn() || (FeatureFlags.isSupportedCode(3) && ApplicationManager.getInstance().getBuildInfo().hasPremiumLapsed())) {
                    LocationHelper.setLowBatteryFlag(ApplicationManager.getAppContext(), true);
                } else {
                    LocationHelper.setLowBatteryFlag(ApplicationManager.getAppContext(), false);
                }
                // A false result with feature 17 supported is treated as a trace already running.
                // Location is then enabled and the controller stops that trace (as on event 38).
                if (!LocationHelper.startWithRequest(ApplicationManager.getAppContext(), traceReporter, pushRequest) && ApplicationManager.getInstance().isFeatureSupported(17)) {
                    LogHelper.log("PUSH NOTIFICATION", 3, "ContinuousTraceService.start(): Continuous Trace already on");
                    LocationHelper.setLocationEnabled(true);
                    context.onStop();
                }
                // Registers the owner rather than this thread. This also runs after an
                // already-running trace was stopped above.
                ApplicationManager.getInstance().addNotifier(4, this.owner, 1000);
                return;
            }
            LogHelper.log("PUSH NOTIFICATION", 3, "ContinuousTraceService.start: pushEntry null");
            // Clearing the toggle means a later run with a setting skips the GPS enabling step
            // unless the toggle is set again.
            PushSettings.setGpsToggled(false);
        } catch (Exception e) {
            LogHelper.logException("PUSH NOTIFICATION", 3, "ContinuousTraceService.start() Exception", e);
        }
    }
}
