/*
 * Receives ad lifecycle callbacks for the charging overlay and turns them into UI changes. Opened
 * and closed events are only logged. A failed load hides the ad container and a successful load
 * shows it, so empty space appears only for a loaded ad. If the user leaves the app through the
 * ad, the overlay itself is hidden.
 */
package com.bratavio.platform.battery.ui.charging;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.sdk.ads.AdListener;

class OverlayAdListener implements AdListener {
    final BatteryChargingOverlay overlay;

    OverlayAdListener(BatteryChargingOverlay overlay) {
        this.overlay = overlay;
    }

    @Override // com.bratavio.sdk.ads.AdListener
    public void onAdClosed() {
        LogHelper.log("BATTERY", 1, "OverlayBatteryCharging: showAd() onAdClosed");
    }

    @Override // com.bratavio.sdk.ads.AdListener
    public void onAdLeftApplication() {
        LogHelper.log("BATTERY", 1, "OverlayBatteryCharging: showAd() onAdLeftApplication");
        // Hides the whole overlay, not just the ad, because the user has moved to another app.
        this.overlay.hideOverlay();
    }

    @Override // com.bratavio.sdk.ads.AdListener
    public void onAdFailed(int errorCode) {
        LogHelper.log("BATTERY", 1, "OverlayBatteryCharging: showAd() onAdFailedToLoad");
        // 8 is View.GONE, so a failed ad takes no layout space at all; the error code is only used
        // for the log line.
        this.overlay.adContainer.setVisibility(8);
    }

    @Override // com.bratavio.sdk.ads.AdListener
    public void onAdLoaded() {
        LogHelper.log("BATTERY", 1, "OverlayBatteryCharging: showAd() onAdLoaded");
        // 0 is View.VISIBLE, which reveals the container only once ad content is ready.
        this.overlay.adContainer.setVisibility(0);
    }

    @Override // com.bratavio.sdk.ads.AdListener
    public void onAdOpened() {
        LogHelper.log("BATTERY", 1, "OverlayBatteryCharging: showAd() onAdOpened");
    }
}
