package com.bratavio.platform.rdm.push;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.bratavio.java.deviceapi.NotificationStatus;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.PushUtils;
import com.bratavio.sdk.location.LocationEntry;
import com.bratavio.sdk.location.LocationHelper;

import java.util.ArrayList;

/**
 * Stores location entries and sends them for the in-progress trace request once a network is
 * available.
 */
public class LocationController {

    static private BroadcastReceiver networkReceiver;
    private static boolean checkingLocDb = false;

    public static void writeLocToDb(Object event) {

        LogHelper.log("PUSH NOTIFICATION", 1, "AntitheftUtil.writeLocToDb():requestToken " + PushUtils.getTraceSetting("1", NotificationStatus.IN_PROGRESS));
        LocationHelper.saveEntry(event);

        // Saving an entry starts network monitoring, so the upload happens on a later connectivity
        // change.
        startListeningNetwork();
    }

    public static void clearLocations() {
        LocationHelper.deleteAllEntries();
    }

    private static void startListeningNetwork() {
        LogHelper.log("PUSH NOTIFICATION", 3, "LocationController.startListeningNetwork(): Start Monitoring Network");
        networkReceiver = new NetworkChangeReceiver();
        ApplicationManager.getAppContext().registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private static void stopListeningNetwork() {
        LogHelper.log("PUSH NOTIFICATION", 3, "LocationController.stopListeningNetwork(): Stop Monitoring Network");
        if (networkReceiver != null) {
            ApplicationManager.getAppContext().unregisterReceiver(networkReceiver);
        }
    }

    static void onNetworkChange() {
        LogHelper.log("PUSH NOTIFICATION", 3, "LocationController.eventNotify() NETWORK_CHANGE");
        // The flag stops a second check from starting while one is running. It is set at the start
        // of checkLocationDb and cleared only when no entries are read.
        if (!checkingLocDb) {
            checkLocationDb();
        } else {
            LogHelper.log("PUSH NOTIFICATION", 3, "LocationController.eventNotify() NETWORK_CHANGE: checkingLocDb true or NETWORK_CHANGE event for NETWORK_NOT_CONNECTED");
        }
    }

    private static void checkLocationDb() {
        try {
            checkingLocDb = true;
            // A pending upload exists only while trace setting "1" is IN_PROGRESS. Without it,
            // monitoring stops.
            String requestToken = PushUtils.getTraceSetting("1", NotificationStatus.IN_PROGRESS);
            if (requestToken != null) {
                ArrayList<LocationEntry> list = LocationHelper.readEntries();
                if (list.size() != 0) {
                    // Entries are sent with event code 820 and are not deleted here.
                    PushUtils.logEvent(requestToken, 820, list);
                } else {
                    LogHelper.log("AT", 3, "QhLocationManager.checkLocationDB(): Entries deleted while reading");
                    checkingLocDb = false;
                    stopListeningNetwork();
                }
            } else {
                LogHelper.log("AT", 3, "QhLocationManager.checkLocationDB(): No entries in LocationDB");
                stopListeningNetwork();
            }
        } catch (Exception ex) {
            LogHelper.log("AT", 5, "QhLocationManager.checkLocationDB(): Exception: " + ex);
        }
    }

}
