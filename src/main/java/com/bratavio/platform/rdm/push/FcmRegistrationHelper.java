package com.bratavio.platform.rdm.push;

import java.util.Map;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.sdk.cloudmessage.FcmListener;

/**
 * Receives cloud messages through {@link FcmListener} and forwards their payload as an application event.
 */
public class FcmRegistrationHelper implements FcmListener {
    /**
     * Registration id changes are ignored.
     */
    @Override
    public void onRegistrationIdChanged(String authToken, int reason, String exceptionMsg) {
    }

    @Override
    public void onTokenChanged(Map<String, String> payload) {
        if (payload != null) {
            LogHelper.log("PUSH NOTIFICATION", 3, "FcmRegistrationInterfaceHelper: " + payload.containsKey("payload"));
            // Only messages with a "payload" key are forwarded. The marker is stored before event
            // 37 is posted, and PushCommunicationManager clears it when it handles that event.
            if (payload.containsKey("payload")) {
                String payloadValue = payload.get("payload");
                LogHelper.log("PUSH NOTIFICATION", 3, "FcmRegistrationInterfaceHelper: payload received");
                SecurePrefs.putString(ApplicationManager.getAppContext(), "Mobsec", "PREF_PAYLOAD", "payload");
                ApplicationManager.getInstance().notifyEvent(32, payloadValue, 37);
            }
        }
    }
}
