package com.bratavio.platform.securityadviser.ui.cards;

import android.view.View;

import com.bratavio.platform.securityadviser.cards.CardInfo;
import com.bratavio.platform.securityadviser.cards.SecurityCardManager;

/**
 * Removes the settings card from the list, or adds it if it is missing.
 */
class RefreshItemRunnable implements Runnable {

    final boolean notifyRisk;
    final RiskSettingFragment fragment;

    RefreshItemRunnable(final RiskSettingFragment riskSettingFragment, boolean notifyStatus) {
        this.fragment = riskSettingFragment;
        this.notifyRisk = notifyStatus;
    }

    @Override
    public void run() {
        SettingsAdapter adapter ;
        // When true, card 4 is removed if present, and the empty view shows once no card is left.
        // When false, card 4 is created and appended to the end, but only if no card with that id
        // is listed.
        if (notifyRisk) {
            if (null != (adapter = fragment.adapter)) {
                adapter.removeItemById(4);
                if (adapter.getItemCount() == 0 && fragment.emptyView != null) {
                    fragment.emptyView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            CardInfo card = SecurityCardManager.
                    createSecurityCardWithButton(4);
            if (null != (adapter = fragment.adapter) && !adapter.containsId(card.cardId)) {
                adapter.items.add(card);
                if (fragment.emptyView != null) {
                    fragment.emptyView.setVisibility(View.GONE);
                }
            }
        }
    }
}
