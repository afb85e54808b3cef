/*
 * Runnable that shows the charging screen through BatteryUIHelper, logging and swallowing any
 * Exception so the failure does not reach whatever runs it.
 */
package com.bratavio.platform.battery.alert;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.battery.ui.BatteryUIHelper;

final class ChargingOverlayTask implements Runnable {
    ChargingOverlayTask() {
    }

    @Override
    public void run() {
        try {
            BatteryUIHelper.showChargingScreen();
        } catch (Exception ex) {
            LogHelper.log("BATTERY", 5, "BatteryController:showChargingOverlay(): Exception:" + ex);
        }
    }
}
