/*
 * Runnable that, when run, calls the overlay's refreshScreen method and does nothing else,
 * whatever its name suggests.
 */
package com.bratavio.platform.battery.ui.charging;

class OverlayDismissRunnable implements Runnable {
    final BatteryChargingOverlay overlay;

    OverlayDismissRunnable(BatteryChargingOverlay overlay) {
        this.overlay = overlay;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.overlay.refreshScreen();
    }
}
