/*
 * Click handler for the overlay's close control. A click writes a debug log entry, reports an
 * analytics event under category "Battery" and action "Functionality", and then asks the overlay
 * to dismiss its screen.
 */
package com.bratavio.platform.battery.ui.charging;

import android.view.View;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.battery.BatteryStrings;
import com.bratavio.platform.utils.ResourceUtils;

class CloseButtonListener implements View.OnClickListener {
    final BatteryChargingOverlay overlay;

    CloseButtonListener(BatteryChargingOverlay overlay) {
        this.overlay = overlay;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        LogHelper.log("BATTERY", 3, "OverlayBatteryCharging: close button clicked");
        // The event label is the "screen closed" string and the "button" string joined by a single
        // space, so the close button can be told apart from other ways the screen closes.
        AnalyticsTracker.getInstance().sendEvent("Battery", "Functionality", new StringBuilder(String.valueOf(ResourceUtils.getString(BatteryStrings.analytics_battery_charging_screen_closed))).append(" ").append(ResourceUtils.getString(BatteryStrings.analytics_battery_charging_screen_btn)).toString(), null);
        // Dismissal comes last so that the analytics event is sent before the screen is torn down.
        this.overlay.dismissScreen();
    }
}
