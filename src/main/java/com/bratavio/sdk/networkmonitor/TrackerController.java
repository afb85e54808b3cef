package com.bratavio.sdk.networkmonitor;

import android.content.Intent;
import android.os.Build;

import com.bratavio.lib.apps.util.WifiHelper;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.network.NetworkUtils;

import android.support.v4.content.LocalBroadcastManager;

/**
 * This is a singleton class, only one instance is allowed per application scope
 * It handles the tracker state changes
 *
 */
class TrackerController {

    private static TrackerController mInstance;

    private TrackerController() {
        // accessing this here, so that the store is initialized
        NetworkUsageStore.getInstance();
    }

    /**
     * Created lazily on the first call.
     */
    public static TrackerController getInstance() {
        if (mInstance == null) {
            mInstance = new TrackerController();
        }

        return mInstance;
    }

    /**
     * Marks the tracker enabled and records the current network type.
     */
    public void onTrackerEnable() {
        LogHelper.log("NETWORK_MONITOR_SDK", 3, "TrackerController::onTrackerEnable.");
        NetworkUsageStore store = NetworkUsageStore.getInstance();
        store.setTrackerEnabled(true);
        // Stores the current network as a baseline, so the first connectivity change has a last
        // network to report.
        NetworkMonitorController.saveLastSavedTime(System.currentTimeMillis());
        store.setLastConnectedNetwork(NetworkUtils.getSimplifiedNetworkType(NetworkMonitorController.getInstance().getContext()));
        // add boot dump records for api level less than 23
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            // On M and above, boot dump records are added only on boot, not here.
            NetworkUsageTracker.getInstance().addBootDumpRecords();
        }
    }

    public void onTrackerDisable() {
        LogHelper.log("NETWORK_MONITOR_SDK", 3, "TrackerController::onTrackerDisable.");
        // Preferences are cleared before stored records, so tracking state is gone even if the
        // database clear fails.
        NetworkUsageStore.getInstance().clearPreferences();
        NetworkMonitorController.clearTrackingPreferences();

        // delete stored records
        NetworkMonitorDbHolder.clearDatabase(NetworkMonitorController.getInstance().getContext());
    }

    public void onAppInstalled(String packageName) {
        AppInfo info = new AppInfo(NetworkMonitorController.getInstance().getContext(), packageName);
        NetworkUsageTracker.getInstance().addNewApplication(info);
    }

    /**
     * Method to update the data usage and broadcast it locally
     * @param broadcastNetworkType
     */
    public void broadcastDataUpdated(String broadcastNetworkType) {
        //update data usage before broadcasting
        NetworkUsageTracker.getInstance().updateDataUsage(broadcastNetworkType);

        Intent intent = new Intent("com.bratavio.sdk.networkmonitor.ACTION_NM_DATA_UPDATED");
        // Local broadcast: only receivers registered in this process see it.
        LocalBroadcastManager.getInstance(NetworkMonitorController.getInstance().getContext()).sendBroadcast(intent);
    }

    /**
     * Updates the Wi-Fi hotspot state and its traffic offsets.
     */
    public void updateTrafficStats() {
        NetworkUsageStore store = NetworkUsageStore.getInstance();

        //check for wifiAp
        int wifiApState = WifiHelper.getWifiApState(NetworkMonitorController.getInstance().getContext());
        // For state 3, hotspot usage restarts from zero. Start offset is total minus mobile: total
        // rx 5000 and mobile rx 2000 give 3000.
        if (3 == wifiApState) {

            store.setWifiApEnabled(true);
            store.setWifiLatestOffset(new DataUsage());

            // calculate wifi connected time starting offset
            DataUsage wifiStartOffset = new DataUsage();

            // calculate current bytes usage
            DataUsage totalUsage = NetworkUsageTracker.getTotalUsage();
            DataUsage mobileUsage = NetworkUsageTracker.getMobileUsage();

            wifiStartOffset.rxBytes = totalUsage.rxBytes - mobileUsage.rxBytes;
            wifiStartOffset.txBytes = totalUsage.txBytes - mobileUsage.txBytes;

            store.setWifiStartOffset(wifiStartOffset);

        } else if (1 == wifiApState) {

            // Only states 3 and 1 change the flag; other states leave it as stored.
            store.setWifiApEnabled(false);

        }
    }

    /**
     * Called from BootCompleteTask.
     */
    public void handleBootChange2() {
        LogHelper.log("NETWORK_MONITOR_SDK", 3, "TrackerController::handleBootChange().");

        NetworkUsageTracker tracker = NetworkUsageTracker.getInstance();
        tracker.logDeletedRecordCounts();

        // Boot dump records are written before the offsets below are reset.
        tracker.addBootDumpRecords();

        NetworkUsageStore store = NetworkUsageStore.getInstance();

        //check for wifiAp
        int wifiApState = WifiHelper.getWifiApState(NetworkMonitorController.getInstance().getContext());
        if (3 == wifiApState) {
            store.setWifiApEnabled(true);
        } else if (1 == wifiApState) {
            store.setWifiApEnabled(false);
        }

        // Both offsets are zeroed whatever the hotspot state is.
        store.setWifiStartOffset(new DataUsage());
        store.setWifiLatestOffset(new DataUsage());
    }

    public void saveNetworkState() {
        persistLastConnectedNetwork();
    }

    /**
     * This will be called whenever a connectivity change is detected
     * 1. it will try to handle if lastConnectedNetwork is invalid
     * 2. it broadcasts the data update for the last connected network
     * 3. it stores the current network type as the last connected network
     */
    public void handleNetworkChange() {
        NetworkUsageStore store = NetworkUsageStore.getInstance();
        //when network state is unknown, we need to check again
        String lastConnectedNetwork = store.getLastConnectedNetwork();
        // A stored "not connected" or "unknown" is replaced with the current type if that is
        // valid. This gives the broadcast below a network to attribute usage to.
        if ("NETWORK_NOT_CONNECTED".equalsIgnoreCase(lastConnectedNetwork)
                || "NETWORK_UNKNOWN".equalsIgnoreCase(lastConnectedNetwork)) {
            String currentNetworkType = NetworkUtils.getSimplifiedNetworkType(NetworkMonitorController.getInstance().getContext());
            //got the networkType, update only if it is valid
            LogHelper.log("NETWORK_MONITOR_SDK", 1, "handleNetworkChange::currentNetworkType: "+currentNetworkType);
            if (!"NETWORK_NOT_CONNECTED".equalsIgnoreCase(currentNetworkType)
                    && !"NETWORK_UNKNOWN".equalsIgnoreCase(currentNetworkType)) {

                store.setLastConnectedNetwork(currentNetworkType);
            }
        }

        // Must run before the overwrite below, or usage would be attributed to the new network
        // instead of the one just left.
        persistLastConnectedNetwork();

        // post update
        String currentNetworkType = NetworkUtils.getSimplifiedNetworkType(NetworkMonitorController.getInstance().getContext());
        LogHelper.log("NETWORK_MONITOR_SDK", 1, "handleNetworkChange::postupdate:currentNetwork: "+currentNetworkType+ ", lastConnectedNetwork: " +lastConnectedNetwork);
        // Stored even when invalid; the next call then retries through the branch above.
        store.setLastConnectedNetwork(currentNetworkType);
    }

    /**
     * To persist the state of last known connected network
     */
    private void persistLastConnectedNetwork() {
        NetworkUsageStore store = NetworkUsageStore.getInstance();
        String lastConnectedNetwork = store.getLastConnectedNetwork();
        LogHelper.log("NETWORK_MONITOR_SDK", 1, "updateDb::lastConnectedNetwork: "+lastConnectedNetwork);
        // Invalid types are never broadcast, so no usage is recorded against them.
        if (!"NETWORK_NOT_CONNECTED".equalsIgnoreCase(lastConnectedNetwork)
                && !"NETWORK_UNKNOWN".equalsIgnoreCase(lastConnectedNetwork)) {
            broadcastDataUpdated(lastConnectedNetwork);
        }
    }

    public void flushNetworkState() {
        //save last connected network tracking
        persistLastConnectedNetwork();

        //delete older records
        NetworkUsageTracker tracker = NetworkUsageTracker.getInstance();
        // Runs after the last network's usage is updated and broadcast.
        tracker.softDeleteOldRecords();
    }
}
