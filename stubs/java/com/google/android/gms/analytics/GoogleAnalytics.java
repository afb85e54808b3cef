/*
 * Stand-in for com.google.android.gms.analytics.GoogleAnalytics (Google Analytics for Android, Play services),
 * which no registry serves. Makes Trackers and keeps the hits they send in a local queue; nothing leaves the
 * device. The local dispatch period is kept as given.
 */
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private final List<Map<String, String>> queuedHits = new ArrayList<Map<String, String>>();
    private int localDispatchPeriod = 1800;

    private GoogleAnalytics(Context context) {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics(context);
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }

    public void setLocalDispatchPeriod(int dispatchPeriodInSeconds) {
        localDispatchPeriod = dispatchPeriodInSeconds;
    }

    synchronized void queue(Map<String, String> hit) {
        queuedHits.add(hit);
    }
}
