package com.bratavio.platform.dashboard.components.cards;

import android.view.View;

/**
 * Calls the DashboardCard's onClosing() then closeCard() methods when the close button on the
 * card is clicked.
 *
 */
class CloseClickListener implements View.OnClickListener {
    final DashboardCard card;

    CloseClickListener(DashboardCard card) {
        this.card = card;
    }

    @Override
    public void onClick(View v) {
        // onClosing() runs first so subclass cleanup happens before the dashboard removes the
        // card.
        card.onClosing();
        card.closeCard();
    }
}
