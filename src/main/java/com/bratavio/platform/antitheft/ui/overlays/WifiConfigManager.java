package com.bratavio.platform.antitheft.ui.overlays;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.utils.text.StringUtils;

/**
 * Adds the network typed on the locked phone to the Wi-Fi configuration and connects to it, so the
 * phone can reach the web console for the forgot-PIN flow.
 */
class WifiConfigManager {

    private static WifiConfigManager instance;

    static synchronized WifiConfigManager getInstance() {
        if (instance == null) {
            instance = new WifiConfigManager();
        }
        return instance;
    }

    /**
     * False when the SSID is blank, Wi-Fi is not available or the system refuses the network.
     * True means the network was added and a connection to it was requested.
     */
    @SuppressWarnings("deprecation")
    boolean addWifiNetwork(Context context, LabeledEntry wifiInfo) {
        if (wifiInfo == null || StringUtils.isBlank(wifiInfo.ssid)) {
            return false;
        }
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return false;
        }
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + wifiInfo.ssid + "\"";
        if ("WEP".equals(wifiInfo.security)) {
            config.wepKeys[0] = "\"" + wifiInfo.password + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        } else if ("WPA_WPA2_PSK".equals(wifiInfo.security)) {
            config.preSharedKey = "\"" + wifiInfo.password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        try {
            int networkId = wifiManager.addNetwork(config);
            LogHelper.log("AT", 1, "WifiConfigManager : addNetwork " + wifiInfo.ssid + " : " + networkId);
            if (networkId == -1) {
                return false;
            }
            boolean enabled = wifiManager.enableNetwork(networkId, true);
            wifiManager.saveConfiguration();
            wifiManager.reconnect();
            return enabled;
        } catch (Exception e) {
            LogHelper.logException("AT", 5, "WifiConfigManager : addNetwork failed", e);
            return false;
        }
    }
}
