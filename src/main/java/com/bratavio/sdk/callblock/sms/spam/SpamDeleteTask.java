/*
 * Background job that loads every stored SMS, deletes each one SpamFilter.isSpam flags, and
 * reports a status code to the listener along with the flagged messages it could not delete. A
 * check-and-set of SpamFilter.deleteInProgress under the SpamFilter class lock makes a second run
 * return at once while one is active.
 */
package com.bratavio.sdk.callblock.sms.spam;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.sms.SmsContent;
import com.bratavio.lib.system.telephony.sms.SmsUtils;
import com.bratavio.sdk.callblock.BlockedListListener;
import com.bratavio.sdk.callblock.CallBlockerSdk;

import java.util.ArrayList;

final class SpamDeleteTask implements Runnable {
    final BlockedListListener callback;

    SpamDeleteTask(BlockedListListener callback) {
        this.callback = callback;
    }

    @Override
    public void run() {

        // Checking and setting the flag in one locked block keeps two threads from both starting;
        // a rejected run returns without calling the callback.
        synchronized (SpamFilter.class) {
            if (SpamFilter.deleteInProgress == 1) {
                LogHelper.log("CALL_BLOCKER_ANTI_SPAM", 1,
                        "Spam sms deletion is already in progress");
                return;
            }
            SpamFilter.deleteInProgress = 1;
        }
        ArrayList<SmsContent> messages = SmsUtils.getSmsMessages(CallBlockerSdk.getContext(), null, null);
        int count = 0;
        int deletedCount = 0;
        ArrayList<SmsContent> remaining = new ArrayList<SmsContent>();
        if (messages != null && messages.size() > 0) {
            for (SmsContent message : messages) {
                if (SpamFilter.isSpam(message)) {
                    count++;
                    int deleted = SmsUtils.deleteSms(CallBlockerSdk.getContext(), message.getId());
                    LogHelper.log("CALL_BLOCKER_ANTI_SPAM",
                            1,
                            "Spam message deleted:" + deleted + ":"
                                    + message.getId());
                    // A deleteSms result of 0 or less counts as a failure, and that message goes
                    // into the list passed to the callback.
                    if (deleted > 0) {
                        deletedCount++;
                    } else {
                        remaining.add(message);
                    }
                }
            }
        }
        // Status 1 means every flagged message was deleted, which includes nothing flagged (0 ==
        // 0); 0 means none were deleted; 2 means partial, e.g. 3 flagged and 1 deleted gives 2
        // with two messages in the list.
        if (count == deletedCount) {
            if (callback != null) {
                callback.onListLoaded(1, remaining);
            }
            LogHelper.log("CALL_BLOCKER_ANTI_SPAM", 1,
                    "All spam messages deleted.");
        } else if (deletedCount == 0) {
            if (callback != null) {
                callback.onListLoaded(0,
                        remaining);
            }
            LogHelper.log("CALL_BLOCKER_ANTI_SPAM", 1,
                    "Failed to delete spam messages: " + deletedCount);
        } else {
            if (callback != null) {
                callback.onListLoaded(
                        2, remaining);
            }
            LogHelper.log("CALL_BLOCKER_ANTI_SPAM", 1,
                    "Partially deleted spam messages");
        }
        // Clearing the flag lets the next runSpamDeletion call proceed.
        synchronized (SpamFilter.class) {
            SpamFilter.deleteInProgress = 0;
        }
    }
}
