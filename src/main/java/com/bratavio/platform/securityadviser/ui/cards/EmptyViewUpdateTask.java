package com.bratavio.platform.securityadviser.ui.cards;

import android.view.View;

import com.bratavio.platform.securityadviser.cards.SecurityCardManager;

/**
 * Removes the card with id 3. It shows the empty view when SecurityCardManager reports no insecure
 * cards, and hides it otherwise. Does nothing once adapter is null.
 */
class EmptyViewUpdateTask implements Runnable {

    final RiskSettingFragment owner;

    EmptyViewUpdateTask(RiskSettingFragment fragment) {
        owner = fragment;
    }

    @Override
    public void run() {
        if (owner.adapter != null) {
            owner.adapter.removeItemById (3);
            // Emptiness is taken from SecurityCardManager, not from the adapter's own item count.
            if (SecurityCardManager.getInsecureSettingCards ().size () == 0) {
                if (owner.emptyView != null) {
                    owner.emptyView.setVisibility (View.VISIBLE);
                }
            } else {
                if (owner.emptyView != null) {
                    owner.emptyView.setVisibility (View.GONE);
                }
            }
            owner.adapter.notifyDataSetChanged ();
        }
    }
}
