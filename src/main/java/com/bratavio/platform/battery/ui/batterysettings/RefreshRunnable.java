/*
 * Reloads battery state and then redraws the card of a BatterySaveCardFragment, logging any
 * exception instead of letting it escape run.
 */
package com.bratavio.platform.battery.ui.batterysettings;

import com.bratavio.lib.logging.LogHelper;

class RefreshRunnable implements Runnable
{
    final BatterySaveCardFragment fragment;

    RefreshRunnable(final BatterySaveCardFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {
            this.fragment.loadBatteryState();
            this.fragment.refreshCardUi();
        }
        catch (Exception ex) {
            LogHelper.log("BATTERY", 5, "FrgSaveCard: eventNotify(): Exception: " + ex);
        }
    }
}
