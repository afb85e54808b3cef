package com.bratavio.platform.dashboard.components.cards;

import android.view.View;

import com.bratavio.platform.analytics.AnalyticsTracker;

/**
 * Click listener for a card's summary icon. Logs the click and calls the card's onConfigClicked().
 *
 */
class ConfigClickListener implements View.OnClickListener {

    final DashboardCard card;

    ConfigClickListener(DashboardCard card) {
        this.card = card;
    }

    @Override
    public void onClick(View v) {
        // The event is sent before onConfigClicked(), so the click is logged even if the card's
        // handler throws.
        AnalyticsTracker.getInstance().sendEvent("Dashboard", "Config Clicked", card.getAnalyticsName(), null);
        card.onConfigClicked();
    }


}
