/*
 * Handles one blocked SMS on its own thread: it looks up a contact name for the message and logs
 * it, stores the message with its reason through BlockedSmsStore, then tells the SDK listener. Any
 * exception is caught and logged, so a failure ends the thread without reaching the caller.
 */
package com.bratavio.sdk.blocker.antispam;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.contact.ContactManager;
import com.bratavio.sdk.blocker.model.SmsMessage2;
import com.bratavio.sdk.callblock.CallBlockListener;
import com.bratavio.sdk.callblock.CallBlockerSdk;

/**
 * This is used to save the blocked SMS info in DB.
 */
final class AntiSpamWorker extends Thread {
    /**Message to block. */
    final SmsMessage2 message;

    /**Reason of blocking. */
    final int reason;

    AntiSpamWorker(SmsMessage2 message, int reason) {
        this.message = message;
        this.reason = reason;
    }

    @Override
    public void run() {
        try {
            // The message body value is the number that is looked up; when no contact matches, the
            // log shows that value instead.
            String displayName = ContactManager.getDisplayNameByNumber(
                    CallBlockerSdk.getContext(), this.message.getBody());
            LogHelper.log("CALL_BLOCKER_ANTI_SPAM", 3,
                    "Anti Spam blockSMS():dispaly Name="
                    + (null == displayName
                    ? this.message.getBody() : displayName));
            Thread.yield();
            BlockedSmsStore.insertSms(this.message, reason);
            CallBlockListener listener = CallBlockerSdk.getListener();
            if (null != listener) {
                listener.onInternationalReason(this.message.getAddress(), reason);
            }
        } catch (Exception e) {
            LogHelper.logException("CALL_BLOCKER_ANTI_SPAM", 5,
                    "catch()", e);
        }
    }
}
