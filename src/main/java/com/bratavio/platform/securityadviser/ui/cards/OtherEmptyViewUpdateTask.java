package com.bratavio.platform.securityadviser.ui.cards;

import android.view.View;

import com.bratavio.platform.securityadviser.cards.CardInfo;
import com.bratavio.platform.securityadviser.cards.SecurityCardManager;

import java.util.List;

/**
 * Does for SecurityRiskFragment what EmptyViewUpdateTask does here: drops card 3 from adapter6 and
 * shows blankView when getSecureSettingCards is empty, hiding it otherwise. There is no
 * notifyDataSetChanged call in this task.
 */
class OtherEmptyViewUpdateTask implements Runnable {

    final SecurityRiskFragment owner;

    OtherEmptyViewUpdateTask(SecurityRiskFragment fragment) {
        owner = fragment;
    }

    @Override
    public void run() {
        if (owner.adapter != null) {
            owner.adapter.removeItemById (3);
            List<CardInfo> cardInfoList = SecurityCardManager.getSecureSettingCards ();
            if (cardInfoList.size () == 0) {
                if (owner.blankView != null) {
                    owner.blankView.setVisibility (View.VISIBLE);
                }
            } else {
                if (owner.blankView != null) {
                    owner.blankView.setVisibility (View.GONE);
                }
            }
        }
    }
}
