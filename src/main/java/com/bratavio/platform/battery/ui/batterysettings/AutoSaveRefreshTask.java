/*
 * Runnable that AutoSavePromoCard posts to the UI thread to recompute its battery summary and then
 * show it.
 */
package com.bratavio.platform.battery.ui.batterysettings;

import com.bratavio.lib.logging.LogHelper;

class AutoSaveRefreshTask implements Runnable {
    final AutoSavePromoCard card;

    AutoSaveRefreshTask(AutoSavePromoCard card) {
        this.card = card;
    }

    @Override
    public void run() {
        // Any exception is logged at level 5 and swallowed, so a failed refresh leaves the
        // previous subtext in place.
        try {
            card.updateSummary();
            card.showSummary();
        } catch (Exception e) {
            LogHelper.log("BATTERY", 5, "FrgAutoSavePromoCard: eventNotify(): Exception " + e);
        }
    }
}
