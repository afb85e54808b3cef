/*
 * Stand-in for com.google.android.gms.analytics.Tracker (Google Analytics for Android), which no registry
 * serves. send() adds the hit, with the tracking id and the current screen name, to GoogleAnalytics' local
 * queue and logs it.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final GoogleAnalytics analytics;
    private final String trackingId;
    private String screenName;

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(params);
        hit.put("&tid", trackingId);
        if (screenName != null) {
            hit.put("&cd", screenName);
        }
        analytics.queue(hit);
        Log.d("GAv4", "Hit queued: " + hit);
    }
}
