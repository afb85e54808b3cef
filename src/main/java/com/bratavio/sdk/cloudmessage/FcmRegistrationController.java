package com.bratavio.sdk.cloudmessage;

import android.content.Context;
import android.net.ConnectivityManager;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.network.NetworkUtils;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.util.text.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Controller responsible for handling FCM registration in a process.
 */
class FcmRegistrationController {
    /**
     * Stores single instance of Controller.
     */
    private static FcmRegistrationController instance;

    /**
     * Stores list of listeners subscribed for registration callbacks
     */
    private HashMap<Integer, FcmListener> listeners = new HashMap<>();

    /**
     * stores the next id to be used in case user tries to add a new listener
     */
    private static int nextListenerId = 1;

    /**
     * Registers the application with FCM so that it can receive notification messages.
     * This method initiates the registration process and notifies the result on the listener.
     *
     * @param context  {@link Context} instance.
     * @param listener {@link FcmListener} listener to be notified on outcome of registration process.
     * @return (int) id assigned to the listener if successfully added. -1 otherwise.
     */
    public static int registerFcm(final Context context, final FcmListener listener) {
        LogHelper.log("FCM_REGISTRATION", 1,
                "FCMRegistrationController:registerFcm");
        int callbackId = -1;
        // A null listener returns -1 and skips registration entirely. The listener is added before
        // registerWithFcm runs, so it also receives the status codes that go to every listener.
        if (null != listener) {
            callbackId = getInstance().addListener(listener);
            registerWithFcm(context, listener);
            LogHelper.log("FCM_REGISTRATION", 1,
                    "FCMRegistrationController:callback id= " + callbackId);
        }
        return callbackId;
    }

    /**
     * Adds a listener to the list of listeners.
     *
     * @param listener (FcmListener) instance of the listener.
     * @return (int) id assigned to the listener if successfully added, the existing id if the
     * listener is already added. -1 otherwise.
     */
    public synchronized int addListener(final FcmListener listener) {
        LogHelper.log("FCM_REGISTRATION", 1,
                "FCMRegistrationController:add registration listener");
        int callbackId = -1;
        // Listeners are matched by equals, so adding the same listener twice keeps one entry and
        // returns its first id. That way it is notified only once.
        if (!listeners.containsValue(listener)) {
            // Ids start at 1 and only grow, and removal never frees them. For example, adding A
            // gives 1, adding B gives 2, and adding A again gives 1. After removing 1, adding A
            // gives 3.
            listeners.put(nextListenerId, listener);
            callbackId = nextListenerId;
            nextListenerId++;
        } else {
            final Iterator<Map.Entry<Integer, FcmListener>> iterator = listeners.entrySet()
                    .iterator();
            if (null != iterator) {
                while (iterator.hasNext()) {
                    final Map.Entry<Integer, FcmListener> mapSetElement = iterator.next();
                    final FcmListener listenerObject = mapSetElement.getValue();
                    if (listener.equals(listenerObject)) {
                        callbackId = mapSetElement.getKey();
                        break;
                    }
                }
            }
        }
        return callbackId;
    }

    /**
     * Removes a listener from list of listeners.
     *
     * @param callbackId (int) id of the listener to be removed
     * @return true, if removal was successful.
     * false, otherwise.
     */
    public synchronized boolean removeListener(final int callbackId) {
        boolean isRemoved = false;
        // -1 is the id handed out for a null listener and is never a key, so it is rejected up
        // front. An unknown id also ends with false.
        if (null != listeners && -1 != callbackId) {
            final Iterator<Map.Entry<Integer, FcmListener>> iterator = listeners.entrySet()
                    .iterator();
            if (null != iterator) {
                while (iterator.hasNext()) {
                    final Map.Entry<Integer, FcmListener> mapSetElement = iterator.next();
                    if (mapSetElement.getKey() == callbackId) {
                        isRemoved = true;
                        iterator.remove();
                        LogHelper.log("FCM_REGISTRATION", 1,
                                "FCMRegistrationController:Removed size listener from list:"
                                        + callbackId);
                        break;
                    }
                }
            } else {
                LogHelper.log("FCM_REGISTRATION", 1,
                        "FCMRegistrationController:iterator null :");
            }
        } else {
            LogHelper.log("FCM_REGISTRATION", 1,
                    "FCMRegistrationController:listener vector null");
        }
        return isRemoved;
    }

    /**
     * Default private constructor.
     */
    private FcmRegistrationController() {
    }

    /**
     * Returns instance of {@link FcmRegistrationController}
     *
     * @return {@link FcmRegistrationController} instance
     */
    public static FcmRegistrationController getInstance() {
        // Created on first use. The static methods and the facade all share this one instance and
        // its listener map.
        if (null == instance) {
            instance = new FcmRegistrationController();
        }
        return instance;
    }

    /**
     * This method notifies registered listeners about the registration ID changed using
     * "onRegistrationIdChanged" callback of each listener.
     * @param registrationId (String) registration ID for which listeners are getting notified.
     * @param code (int) code for the registration ID.
     * @param msg (String) notification message to notify client about status of the registration ID.
     */
    public void notifyRegistrationId(final String registrationId, final int code,
            final String msg) {
        LogHelper.log("FCM_REGISTRATION", 1,
                "FCMRegistrationController:called method for notifying about registration id");
        // Every registered listener is told, not only the one that started registration.
        if (null != listeners) {
            LogHelper.log("FCM_REGISTRATION", 1,
                    "FCMRegistrationController:called method for notifying about registration id : "
                            + listeners.size());
            final Collection<FcmListener> listenerList;
            synchronized (this) {
                listenerList = new ArrayList<>(listeners.values());
            }
            for (final FcmListener listener : listenerList) {
                if (null != listener) {
                    listener.onRegistrationIdChanged(registrationId, code, msg);
                }
            }
        }
    }

    /**
     * This method notifies registered listeners about received token data using
     * "onTokenChanged" callback of each listener.
     *
     * @param data Map<String, String> to give token data to client app.
     */
    public void notifyToken(final Map<String, String> data) {
        LogHelper.log("FCM_REGISTRATION", 1,
                "FCMRegistrationController:called method for notifying about token");
        if (null != listeners) {
            LogHelper.log("FCM_REGISTRATION", 1,
                    "FCMRegistrationController:called method for notifying about token: "
                            + listeners.size());
            final Collection<FcmListener> listenerList;
            synchronized (this) {
                listenerList = new ArrayList<>(listeners.values());
            }
            for (final FcmListener listener : listenerList) {
                if (null != listener) {
                    listener.onTokenChanged(data);
                }
            }
        }
    }

    /**
     * This method is used to store FCM ID. This stores the FCM ID in shared preference.
     *
     * @param context {@link Context} context to access shared preferences.
     * @param fcmId {@link String} token generated by FCM server.
     */
    public static void saveFcmId(final Context context, final String fcmId) {
        // The "PushSettings" and "fcmId" names must match getFcmId, or registerWithFcm will keep
        // treating the id as missing.
        SecurePrefs.putString2(context, "PushSettings", "fcmId", fcmId);
    }

    /**
     * This method provides FCM id stored in shared preference.
     * @param context {@link Context} context to access shared preferences.
     * @return {@link String} FCM id stored in shared preference. Returns blank if no id is stored.
     */
    public static String getFcmId(final Context context) {
        return SecurePrefs.getString2(context, "PushSettings", "fcmId", "");
    }

    /**
     * This method has the logic of FCM registration.
     * @param context {@link Context} context for the method.
     * @param listener {@link FcmListener} listener for updating registration status.
     */
    public static void registerWithFcm(final Context context, final FcmListener listener) {
        LogHelper.log("FCM_REGISTRATION", 3,
                "FCMRegistrationController: register with FCM");
        final String fcmId = getFcmId(context);
        // A non-blank stored id skips the whole attempt. In that case only the listener passed in
        // is told, with code 0.
        if (StringUtils.isBlank(fcmId)) {
            final boolean isItWifi = NetworkUtils.isTypeConnected(context, ConnectivityManager.TYPE_WIFI);
            final boolean isItMobile = NetworkUtils.isTypeConnected(context, ConnectivityManager.TYPE_MOBILE);
            // Either Wi-Fi or mobile counts. With neither, every listener gets code 101 with an
            // empty id.
            if (isItWifi || isItMobile) {
                try {
                    // If the class is missing, every listener gets code 102 and nothing more is
                    // tried.
                    Class.forName(GooglePlayServicesUtil.class.getName());
                } catch (ClassNotFoundException cnfe) {
                    //Device doesn't have Google Play Services
                    LogHelper.logException("FCM_REGISTRATION", 5,
                            "FCMRegistrationController: GooglePlay class not found", cnfe);
                    getInstance().notifyRegistrationId("", 102,
                            "Google play class not found");
                    return;
                }
                final GoogleApiAvailability googlePlayManager = GoogleApiAvailability.getInstance();
                final int isAvailable = googlePlayManager.isGooglePlayServicesAvailable(context);
                final String msgToNotify = googlePlayManager.getErrorString(isAvailable);
                // This path sends an empty id with whatever status code and message come back. The
                // id itself is stored only by saveFcmId, for example from onTokenRefresh.
                getInstance().notifyRegistrationId("", isAvailable, msgToNotify);
            } else {
                getInstance().notifyRegistrationId("", 101, "Internet not available");
            }

        } else {
            LogHelper.log("FCM_REGISTRATION", 1,
                    "FCMRegistrationController: Fcm ID available ");
            if (null != listener) {
                listener.onRegistrationIdChanged(fcmId, 0, "");
            }
        }
    }
}
