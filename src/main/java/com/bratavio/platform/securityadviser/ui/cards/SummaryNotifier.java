/*
 * A Runnable that copies one card's id, title and message into the host fragment's adapter as a
 * SpannableTextItem, wrapping the message in a SpannableString; it does nothing while that adapter
 * is null.
 */
package com.bratavio.platform.securityadviser.ui.cards;

import android.text.SpannableString;

import com.bratavio.platform.securityadviser.cards.CardInfo;
import com.bratavio.platform.settings.SpannableTextItem;

class SummaryNotifier implements Runnable {
    
    final SecurityRiskFragment host;
    final CardInfo item;
    SummaryNotifier(SecurityRiskFragment host, CardInfo item) {
        this.host = host;
        this.item = item;
    }
    
    @Override
    public void run() {
        // Add the card's entry only if the adapter does not hold it yet
        if(host.adapter!=null && !host.adapter.hasItemWithId(item.cardId))
        {
            host.adapter.addItem(
                    new SpannableTextItem(item.cardId, item.title, new SpannableString(item.message)));
        }
    }
}
