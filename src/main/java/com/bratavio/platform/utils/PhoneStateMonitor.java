/*
 * Listens for telephony service-state and call-forwarding changes and keeps a process-wide state
 * code in a static field. getSimState and isSimReady read that field. Service-state callbacks map
 * each state to a stored code. On in-service, they also notify every Handler2 in consumers with
 * code 92 and the state. Call-forwarding changes go to AntitheftUtil. The stored code starts as
 * SIM_STATE_ABSENT until the first callback arrives.
 */
package com.bratavio.platform.utils;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.bratavio.java.bus.Handler2;
import com.bratavio.lib.apps.util.SystemSettingsHelper;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.alerts.AntitheftUtil;

import java.util.ArrayList;

public class PhoneStateMonitor extends PhoneStateListener {

    /**
     * Static, so every instance writes to and every caller reads the same value, and the last
     * callback wins.
     */
    private static int simCurrentState = TelephonyManager.SIM_STATE_ABSENT;
    ArrayList<Handler2> consumers = new ArrayList<Handler2>();
    int count = 0;

    @Override
    public void onServiceStateChanged(ServiceState serviceState) {
        LogHelper.log("AT", Log.DEBUG, "PhoneServiceStateListener -> onServiceStateChanged() -> checking if SIM is changed.");

        int state = serviceState.getState();
        // Only in-service notifies consumers; the other three states just update the stored code,
        // and any unlisted state leaves it unchanged.
        if (state == ServiceState.STATE_IN_SERVICE) {
            simCurrentState = ServiceState.STATE_IN_SERVICE;
            for (Handler2 consumer : consumers) {
                consumer.handle(92, state);
            }
            LogHelper.log("DASHBOARD_UI", Log.DEBUG, "Phone Service detected. state = " + serviceState.getState());
        } else if (state == ServiceState.STATE_EMERGENCY_ONLY){
            // Emergency-only service is stored as PIN-required.
            simCurrentState = TelephonyManager.SIM_STATE_PIN_REQUIRED;
        } else if (state == ServiceState.STATE_OUT_OF_SERVICE) {
        	simCurrentState = TelephonyManager.SIM_STATE_ABSENT;
        } else if (state == ServiceState.STATE_POWER_OFF) {
        	simCurrentState = ServiceState.STATE_POWER_OFF;
        }
        super.onServiceStateChanged(serviceState);
    }

    @Override
    public void onCallForwardingIndicatorChanged(boolean cfi) {
    	LogHelper.log("AT", 1, "callforwording state : "+cfi);
		AntitheftUtil.setCallForwardingActive(cfi);
        super.onCallForwardingIndicatorChanged(cfi);
    }

    /**
     * Returns the current sim state.
     */
    public static int getSimState() {
        return simCurrentState;
    }

    public static final boolean isSimReady(Context context) {
        // Returns true only when airplane mode is off and the last stored code is in-service. For
        // example, after a STATE_POWER_OFF callback it returns false until in-service is seen
        // again.
        if ((SystemSettingsHelper.isAirplaneModeOn(context)) || (PhoneStateMonitor.getSimState() != ServiceState.STATE_IN_SERVICE)) {
            return false;
        }
        return true;
    }
}
