package com.bratavio.platform.antitheft.ui.overlays;

/**
 * A Wi-Fi network as typed in ConfigureWifiOverlay: the SSID, the security name
 * (NONE, WEP or WPA_WPA2_PSK, see ConfigureWifiOverlay.securityName) and the password.
 * Any of them may be null.
 */
class LabeledEntry {

    final String ssid;
    final String security;
    final String password;

    LabeledEntry(String ssid, String security, String password) {
        this.ssid = ssid;
        this.security = security;
        this.password = password;
    }
}
