package com.bratavio.lib.apps.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import com.bratavio.lib.logging.LogHelper;

/**
 * <code>GpsUtils</code> - This is a utility class for controlling GPS
 * functionality on the device.
 */
public class GpsUtils {
    /**
     * Toggles the GPS state through the settings app widget provider.
     * 
     * @param context
     *            - The context to be used to send broadcast.
     */
    public static final void toggleGps(Context context) {
        try {
            // Toggle GPS state.
            Intent intent = new Intent(LocationManager.PROVIDERS_CHANGED_ACTION);
            // The broadcast names the settings widget provider explicitly, so it is delivered only
            // to that component.
            intent.setComponent(new ComponentName("com.android.settings",
                    "com.android.settings.widget.SettingsAppWidgetProvider"));
            intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
            intent.setData(Uri.parse("custom:3"));
            context.sendBroadcast(intent);
        } catch (Exception ex) {
            // Any failure is logged and swallowed, so callers get no signal about whether the
            // toggle was sent.
            LogHelper.log(
                    "SYSTEM_UTIL",
                    5,
                    "QhLocationmanager.toggleGps(): Exception: ", ex);
        }
    }

    /**
     * Checks the status of the GPS.
     * 
     * @param context
     *            - The context to be used to get system services.
     * @return - <code>true</code> if GPS provider is enabled, else
     *         <code>false</code>
     */
    public final static boolean isGpsProviderEnabled(Context context) {

        // Stays false if the service lookup or the provider query throws, so a failure reads the
        // same as "GPS disabled".
        boolean retval = false;
        try {
            LocationManager locMgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            retval = locMgr.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            LogHelper.log(
                    "SYSTEM_UTIL",
                    5,
                    "GetLocationService.isGpsProviderEnabled(): Exception: ", ex);
        }

        return retval;
    }

    /**
     * Returns last known location for the specified provider.
     * 
     * @param context
     *            - The context to be used to get system service(Location
     *            service).
     * @param provider
     *            - The name of the provider to get the last known location.
     * @return - The last known location for the provider, or <code>null</code>
     *         if there is none or it could not be retrieved.
     * @throws SecurityException
     *             if access to the location was denied.
     */
    public final static Location getLastKnownLocation2(Context context,
            String provider) {

        // Null is returned both when no location is cached and when a non-security error occurs.
        Location locPlugIn = null;
        try {
            LocationManager locMgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            locPlugIn = locMgr.getLastKnownLocation(provider);
        } catch (SecurityException secEx) {
            LogHelper.log(
                    "SYSTEM_UTIL",
                    5,
                    "QhLocationManager.getLastKnownLocation(): Exception: "
                            + secEx);
            // A new SecurityException is thrown so callers can react to denied access; the
            // original message and cause are not carried with it.
            throw new SecurityException();
        } catch (Exception ex) {
            // Other failures are only logged, and the caller receives null.
            LogHelper.log(
                    "SYSTEM_UTIL",
                    5,
                    "QhLocationManager.getLastKnownLocation(): Exception: "
                            + ex);
        }

        return locPlugIn;
    }
}
