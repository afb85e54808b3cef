/*
 * Runnable that, when run, calls the overlay's hideOverlay method, so posting it hides the overlay
 * later.
 */
package com.bratavio.platform.battery.ui.charging;

class OverlayRetryRunnable implements Runnable {
    final BatteryChargingOverlay overlay;

    OverlayRetryRunnable(BatteryChargingOverlay overlay) {
        this.overlay = overlay;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.overlay.hideOverlay();
    }
}
