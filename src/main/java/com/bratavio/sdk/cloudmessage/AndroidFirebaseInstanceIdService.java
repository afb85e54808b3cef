package com.bratavio.sdk.cloudmessage;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.bratavio.lib.logging.LogHelper;

/**
 * Android implementation of {@link FirebaseInstanceIdService} service.
 */
public class AndroidFirebaseInstanceIdService extends FirebaseInstanceIdService {

    /**
     * Called when FCM registration token is refreshed on FCM server.
     * Gets updated token and notify all the registered listeners about this event.
     */
    @Override
    public void onTokenRefresh() {
        // The new id is saved before listeners are told, so a listener that calls getFcmId during
        // the callback reads the new value.
        super.onTokenRefresh();
        final String regId = FirebaseInstanceId.getInstance().getToken();
        LogHelper.log("FCM_REGISTRATION", 1,
                "AndroidFirebaseInstanceIdService:onTokenRefresh:registration id= " + regId);
        //save FCM id in shared preference.
        FcmRegistrationController.getInstance();
        FcmRegistrationController.saveFcmId(getApplicationContext(), regId);
        // Code 0 with an empty message matches what registerWithFcm sends when an id is already
        // stored.
        FcmRegistrationController.getInstance().notifyRegistrationId(regId, 0, "");
    }
}
