package com.bratavio.platform.securityadviser.ui.cards;

import com.bratavio.platform.securityadviser.cards.CardInfo;

/**
 * Adds a card at the top of the fragment's list if it is not already present.
 */
class AddItemRunnable implements Runnable {
    final RiskSettingFragment fragment;
    final CardInfo item;

    AddItemRunnable(final RiskSettingFragment riskSettingFragment,
                    final CardInfo item) {
        this.fragment = riskSettingFragment;
        this.item = item;
    }

    @Override
    public void run() {
        // This does nothing while the fragment has no adapter.
        if (fragment.adapter == null) {
            return;
        }
        // The cardId check means that running this twice never adds a duplicate.
        if (fragment.adapter.containsId(item.cardId)) {
            return;
        }
        // Index 0 puts the card at the top of the list.
        fragment.adapter.items.add(0, item);
        fragment.adapter.notifyDataSetChanged();
    }
}
