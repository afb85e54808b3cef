/*
 * Runnable that, when run on whatever thread posts it, calls the overlay's updateTime method and
 * does nothing else.
 */
package com.bratavio.platform.battery.ui.charging;

class AdLoadRunnable implements Runnable {
    final BatteryChargingOverlay overlay;

    AdLoadRunnable(BatteryChargingOverlay overlay) {
        this.overlay = overlay;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.overlay.updateTime();
    }
}
