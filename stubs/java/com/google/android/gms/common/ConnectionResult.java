/*
 * Stand-in for com.google.android.gms.common.ConnectionResult (Google Play services base), which no registry
 * serves: the status codes GoogleApiAvailability answers with.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int SERVICE_DISABLED = 3;

    private ConnectionResult() {
    }
}
