package com.bratavio.sdk.cloudmessage;

import java.util.Map;

/**
 * This interface is used for callbacks related to FCM registration.
 */
public interface FcmListener {

    /**
     * This callback is invoked on registration result for notification message, with the
     * result.
     *
     *  @param registrationId  registration id for notification.
     *  @param code    status code for registration.
     *  @param msg     any message related to notification.
     */
    void onRegistrationIdChanged(String registrationId, int code, String msg);

    /**
     * This callback is invoked with data received from the FCM server.
     * The map contains multiple key value pairs.
     * @param data Map<String, String> data.
     */
    void onTokenChanged(Map<String, String> data);
}
