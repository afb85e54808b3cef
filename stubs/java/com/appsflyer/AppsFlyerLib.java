/*
 * Stand-in for com.appsflyer.AppsFlyerLib (AppsFlyer install-attribution SDK), which no registry serves.
 * Keeps the developer key and logs the install tracking and in-app events; nothing leaves the device.
 * Events are not logged before a key is set, as the SDK needs the key to report.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
    private static String appsFlyerKey;

    public static void setAppsFlyerKey(String key) {
        appsFlyerKey = key;
    }

    public static void sendTracking(Context context) {
        if (appsFlyerKey == null) {
            Log.w("AppsFlyer", "sendTracking: no dev key set");
            return;
        }
        Log.d("AppsFlyer", "install tracked for " + context.getPackageName());
    }

    public static void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        if (appsFlyerKey == null) {
            Log.w("AppsFlyer", "trackEvent " + eventName + ": no dev key set");
            return;
        }
        Log.d("AppsFlyer", "event " + eventName + " " + eventValues);
    }
}
