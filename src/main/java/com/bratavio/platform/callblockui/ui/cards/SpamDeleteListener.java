/*
 * Receives the result of a spam delete for one SpamCardFragment. It resumes the card animation,
 * stores the new card state and entries in CallBlockManager, and then clears the owner's listener
 * field.
 */
package com.bratavio.platform.callblockui.ui.cards;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.sms.SmsContent;
import com.bratavio.platform.callblockui.ui.CallBlockManager;
import com.bratavio.sdk.callblock.BlockedListListener;

import java.util.ArrayList;

/** Receives the result of spam message deletion and updates the spam card.*/
class SpamDeleteListener implements BlockedListListener
{
    final SpamCardFragment owner;

    SpamDeleteListener(SpamCardFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onListLoaded(int cardState, ArrayList<SmsContent> entries)
    {
        LogHelper.log("CALL_BLOCKER", 1, "Spam deletion complete.");
        owner.resumeAnimation();
        // The card state and entries are written to CallBlockManager's static state, which the
        // card's onResume reads. The list is cleared and refilled, so its existing object is kept.
        CallBlockManager.setCardState(cardState);
        CallBlockManager.entries.clear();
        CallBlockManager.entries.addAll(entries);
        owner.spamDeleteListener = null;
    }
}
