/*
 * Stand-in for com.google.android.gms.common.GooglePlayServicesUtil (Google Play services base), which no
 * registry serves. The app only probes for this class (Class.forName) to learn that the Play services
 * client library is present; the availability answer comes from GoogleApiAvailability.
 */
package com.google.android.gms.common;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }
}
