/*
 * Holds the network monitor's persisted counters and flags in one lazily created instance, keeping
 * each value both in memory and in the "PrefNetworkMonitor" secure preference group. Every setter
 * updates the field first and then writes the same value through SecurePrefs, using the context
 * from NetworkMonitorController, so the controller must already hold a context before the store is
 * used. Byte pairs are exchanged as DataUsage objects, built fresh on each getter call, so callers
 * cannot alter stored fields through them. Loading happens at construction and after clearing, and
 * any read failure drops every field back to the built-in defaults.
 */
package com.bratavio.sdk.networkmonitor;

import android.content.Context;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;

class NetworkUsageStore {
    /**
     * Created on the first getInstance call and never replaced; clearPreferences reloads this same
     * object.
     */
    private static NetworkUsageStore instance = null;
    private boolean trackerEnabled;
    private long earlierAppRxUsage;
    private long earlierAppTxUsage;
    private long rxBytesBeforeReset;
    private long txBytesBeforeReset;
    private boolean wifiApEnabled = false;
    private long wifiRxStartOffset;
    private long wifiTxStartOffset;
    private long wifiRxLatestOffset;
    private long wifiTxLatestOffset;
    private String lastConnectedNetwork;

    private NetworkUsageStore() {
        // Fall back to defaults when the stored values cannot be read
        if (!loadFromPreferences()) {
            // A failed load may already have assigned some fields before throwing, so resetting
            // all of them avoids a mix of stored and default values.
            resetDefaults();
        }
    }

    public static NetworkUsageStore getInstance() {
        if(instance == null) {
            instance = new NetworkUsageStore();
        }
        return instance;
    }

    /**
     * This method is static and reads storage directly rather than the trackerEnabled field, so it
     * works without an instance; a missing key yields true, matching resetDefaults.
     */
    public static boolean isTrackerEnabled(final Context context) {
        return SecurePrefs.getBoolean2(context, "PrefNetworkMonitor", "isTrackerEnabled", true);
    }

    public void setTrackerEnabled(boolean trackerEnabled) {
        this.trackerEnabled = trackerEnabled;
        SecurePrefs.putBoolean2(NetworkMonitorController.getInstance().getContext(), "PrefNetworkMonitor", "isTrackerEnabled", trackerEnabled);
    }

    public DataUsage getEarlierAppUsage() {
        DataUsage earlierAppUsage = new DataUsage();
        earlierAppUsage.rxBytes = earlierAppRxUsage;
        earlierAppUsage.txBytes = earlierAppTxUsage;
        return earlierAppUsage;
    }

    public void setEarlierAppUsage(final DataUsage earlierAppUsage) {
        this.earlierAppRxUsage = earlierAppUsage.rxBytes;
        this.earlierAppTxUsage = earlierAppUsage.txBytes;
        // The rx and tx halves are saved under separate keys. loadFromPreferences reads the same
        // key strings back, so the strings must stay in step between the two methods.
        final Context context = NetworkMonitorController.getInstance().getContext();
        SecurePrefs.putLong2(context, "PrefNetworkMonitor", "earlierAppRxUsage", earlierAppRxUsage);
        SecurePrefs.putLong2(context, "PrefNetworkMonitor", "earlierAppTxUsage", earlierAppUsage.txBytes);
    }

    public DataUsage getBytesBeforeReset() {
        DataUsage bytesBeforeReset = new DataUsage();
        bytesBeforeReset.rxBytes = rxBytesBeforeReset;
        bytesBeforeReset.txBytes = txBytesBeforeReset;
        return bytesBeforeReset;
    }

    public void setBytesBeforeReset(final DataUsage bytesBeforeReset) {
        this.rxBytesBeforeReset = bytesBeforeReset.rxBytes;
        this.txBytesBeforeReset = bytesBeforeReset.txBytes;
        final Context context = NetworkMonitorController.getInstance().getContext();
        SecurePrefs.putLong2(context, "PrefNetworkMonitor", "rxBytesBeforeReset", rxBytesBeforeReset);
        SecurePrefs.putLong2(context, "PrefNetworkMonitor", "txBytesBeforeReset", txBytesBeforeReset);
    }

    public boolean isWifiApEnabled() {
        return wifiApEnabled;
    }

    public void setWifiApEnabled(boolean wifiApEnabled) {
        this.wifiApEnabled = wifiApEnabled;
        // The stored key is spelled "isWifiAPEnabled" and must match the key in
        // loadFromPreferences, or the flag reads back as false.
        SecurePrefs.putBoolean2(NetworkMonitorController.getInstance().getContext(), "PrefNetworkMonitor",
                "isWifiAPEnabled", wifiApEnabled);
    }

    public DataUsage getWifiStartOffset() {
        DataUsage wifiStartOffset = new DataUsage();
        wifiStartOffset.rxBytes = wifiRxStartOffset;
        wifiStartOffset.txBytes = wifiTxStartOffset;
        return wifiStartOffset;
    }

    public void setWifiStartOffset(final DataUsage startOffset) {
        wifiRxStartOffset = startOffset.rxBytes;
        wifiTxStartOffset = startOffset.txBytes;
        final Context context = NetworkMonitorController.getInstance().getContext();
        SecurePrefs.putLong2(context, "PrefNetworkMonitor", "wifiRxStartOffset", startOffset.rxBytes);
        SecurePrefs.putLong2(context, "PrefNetworkMonitor", "wifiTxStartOffset", startOffset.txBytes);

    }

    public DataUsage getWifiLatestOffset() {
        DataUsage wifiLatestOffset = new DataUsage();
        wifiLatestOffset.rxBytes = wifiRxLatestOffset;
        wifiLatestOffset.txBytes = wifiTxLatestOffset;
        return wifiLatestOffset;
    }

    /**
     * This offset is stored independently of the start offset, and neither setter touches the
     * other pair.
     */
    public void setWifiLatestOffset(final DataUsage latestOffset) {
        wifiRxLatestOffset = latestOffset.rxBytes;
        wifiTxLatestOffset = latestOffset.txBytes;
        final Context context = NetworkMonitorController.getInstance().getContext();
        SecurePrefs.putLong2(context, "PrefNetworkMonitor", "wifiRxLatestOffset", latestOffset.rxBytes);
        SecurePrefs.putLong2(context, "PrefNetworkMonitor", "wifiTxLatestOffset", latestOffset.txBytes);
    }

    public String getLastConnectedNetwork() {
        return lastConnectedNetwork;
    }

    public void setLastConnectedNetwork(final String lastConnectedNetwork) {
        // Replaces the in-memory name immediately; the "NETWORK_UNKNOWN" default only returns
        // through resetDefaults or a load with no stored value.
        this.lastConnectedNetwork = lastConnectedNetwork;
        SecurePrefs.putString2(NetworkMonitorController.getInstance().getContext(), "PrefNetworkMonitor", "lastConnectedNetwork", lastConnectedNetwork);
    }

    public void clearPreferences() {
        // After the group is cleared, every read in loadFromPreferences falls back to its default,
        // which equals what resetDefaults assigns; for example, earlierAppRxUsage becomes 0 either
        // way.
        SecurePrefs.clear2(NetworkMonitorController.getInstance().getContext(), "PrefNetworkMonitor");
        if (!loadFromPreferences()) {
            resetDefaults();
        }
    }

    /**
     * Changes memory only and writes nothing to preferences, so stored values survive and a later
     * load restores them.
     */
    public void resetDefaults() {
        trackerEnabled = true;
        earlierAppRxUsage = 0;
        earlierAppTxUsage = 0;
        rxBytesBeforeReset = 0;
        txBytesBeforeReset = 0;
        wifiApEnabled = false;
        wifiRxStartOffset = 0;
        wifiTxStartOffset = 0;
        wifiRxLatestOffset = 0;
        wifiTxLatestOffset = 0;
        lastConnectedNetwork = "NETWORK_UNKNOWN";
    }

    public boolean loadFromPreferences() {
        // Starts true and flips only in the catch, so the result tells the caller whether every
        // read completed.
        boolean isSuccessLoading = true;
        try {
            final Context context = NetworkMonitorController.getInstance().getContext();
            // Reads run in field order, so an exception partway through leaves earlier fields
            // loaded and later ones unchanged, which is why callers reset on false.
            trackerEnabled = SecurePrefs.getBoolean2(context, "PrefNetworkMonitor", "isTrackerEnabled", true);
            earlierAppRxUsage = SecurePrefs.getLong2(context, "PrefNetworkMonitor", "earlierAppRxUsage", 0L);
            earlierAppTxUsage = SecurePrefs.getLong2(context, "PrefNetworkMonitor", "earlierAppTxUsage", 0L);
            rxBytesBeforeReset = SecurePrefs.getLong2(context, "PrefNetworkMonitor", "rxBytesBeforeReset", 0L);
            txBytesBeforeReset = SecurePrefs.getLong2(context, "PrefNetworkMonitor", "txBytesBeforeReset", 0L);
            wifiApEnabled = SecurePrefs.getBoolean2(context, "PrefNetworkMonitor", "isWifiAPEnabled", false);
            wifiRxStartOffset = SecurePrefs.getLong2(context, "PrefNetworkMonitor", "wifiRxStartOffset", 0L);
            wifiTxStartOffset = SecurePrefs.getLong2(context, "PrefNetworkMonitor", "wifiTxStartOffset", 0L);
            wifiRxLatestOffset = SecurePrefs.getLong2(context, "PrefNetworkMonitor", "wifiRxLatestOffset", 0L);
            wifiTxLatestOffset = SecurePrefs.getLong2(context, "PrefNetworkMonitor", "wifiTxLatestOffset", 0L);
            lastConnectedNetwork = SecurePrefs.getString2(context, "PrefNetworkMonitor", "lastConnectedNetwork", "NETWORK_UNKNOWN");
        } catch (Exception e) {
            // Logs the exception and its trace under the monitor tag rather than rethrowing it.
            LogHelper.logWithTrace("NETWORK_MONITOR_SDK", 5, " ", e, true);
            isSuccessLoading = false;
        }
        return isSuccessLoading;
    }

}
