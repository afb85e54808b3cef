package com.bratavio.sdk.cloudmessage;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.bratavio.lib.logging.LogHelper;

import java.util.Map;

/**
 * Android implementation of {@link FirebaseMessagingService} service.
 */
public class AndroidFirebaseMessageService extends FirebaseMessagingService {

    /**
     * Called when notification message sent from FCM server is received.
     *
     * @param message {@link RemoteMessage} message that has been dispatched from FCM server.
     */
    @Override
    public void onMessageReceived(final RemoteMessage message) {
        // Both log calls run before the null check, so even a message that is not passed on is
        // recorded.
        LogHelper.log("FCM_REGISTRATION", 1,
                "AndroidFirebaseMessageService:onMessageReceived:Notification = " + message
                .getNotification());
        final Map<String, String> data = message.getData();
        LogHelper.log("FCM_REGISTRATION", 1,
                "AndroidFirebaseMessageService:onMessageReceived:data = " + data);
        // A null data map is dropped here, so onTokenChanged never gets null from this path.
        if (data != null) {
            FcmRegistrationController.getInstance().notifyToken(data);
        }
    }
}
