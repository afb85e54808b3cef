/*
 * Handles incoming SMS broadcasts: when the SDK is initialized and the config flag is set, it
 * turns the "pdus" extra into one SmsMessage2 per sender and passes each to
 * AntiSpamFilter.processMessage. For each flagged message it aborts the broadcast and posts a
 * DeleteSmsTask 2000 ms later. Otherwise the receiver unregisters itself from the given context.
 */
package com.bratavio.sdk.callblock.sms.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.sdk.callblock.CallBlockerSdk;
import com.bratavio.sdk.blocker.model.SmsMessage2;
import com.bratavio.sdk.blocker.antispam.AntiSpamFilter;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SpamSmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (CallBlockerSdk.isInitialized() && CallBlockerSdk.getConfig().contactCleanupEnabled) {
            Map<String, SmsMessage2> messages = extractMessages(intent);
            if (messages != null) {
                Set<String> keySet = messages.keySet();
                if (keySet != null) {
                    for (String key : keySet) {
                        // A NullPointerException from one entry is logged and the loop goes on to
                        // the next sender, so one bad message does not stop the others being
                        // checked.
                        try {
                            SmsMessage2 message = messages.get(key);
                            boolean spam = AntiSpamFilter.processMessage(message);
                            if (spam) {
                                /* Block the message from broadcasting further */
                                abortBroadcast();

                                /* Schedule deletion of the message after a short delay */
                                scheduleDelete(message);
                            }
                        } catch (NullPointerException e) {
                            LogHelper.log("CALL_BLOCKER_ANTI_SPAM", 5, "Could not create QhMessage");
                        }
                    }
                }
            }
        } else {
            LogHelper.log("CALL_BLOCKER_SDK", 1, "Call Block Sdk not initialized yet OR Sms feature OFF.");
            if (context != null) {
                // Unregistering stops later broadcasts reaching this instance through that
                // registration.
                context.unregisterReceiver(this);
            }
        }
    }

    private void scheduleDelete(SmsMessage2 message) {
        // The Handler is bound to the Looper of the thread running onReceive, so the deletion runs
        // on that thread once 2000 ms have passed.
        new Handler().postDelayed(new DeleteSmsTask(this, message), 2000);
    }


    /**
     * Returns null when the intent, its extras or the "pdus" array is absent; otherwise returns a
     * map keyed by originating address, so parts from one sender end up in a single entry.
     */
    private Map<String, SmsMessage2> extractMessages(Intent intent) {
        Bundle bundle = null;
        if (intent != null) {
            bundle = intent.getExtras();
        }
        if (bundle != null && bundle.containsKey("pdus")) {
            Object[] pdus = (Object[]) bundle.get("pdus");
            if (pdus != null) {
                int size = pdus.length;
                android.telephony.SmsMessage[] messages = new android.telephony.SmsMessage[size];
                Map<String, SmsMessage2> result = new HashMap<String, SmsMessage2>(
                        size);
                for (int j = 0; j < size; j++) {
                    messages[j] = android.telephony.SmsMessage
                            .createFromPdu((byte[]) pdus[j]);
                    String sender;
                    // A failed address lookup falls back to the empty key, so all such parts share
                    // one map entry.
                    try {
                        sender = messages[j].getOriginatingAddress();
                    } catch (NullPointerException e) {
                        sender = "";
                        LogHelper.log("CALL_BLOCKER_ANTI_SPAM", 5, "Could not retrieve source address");
                    }
                    // For a later part from the same sender, the earlier entry's getSubject()
                    // value is put before the new part's body and the new message replaces the
                    // earlier entry; two PDUs from one sender leave one entry built from the
                    // second PDU.
                    if (!result.containsKey(sender)) {
                        SmsMessage2 tempMessage = buildMessage(messages[j], "");

                        result.put(sender,
                                tempMessage);
                    } else {
                        String subject = result.get(sender).getSubject();
                        SmsMessage2 tempMessage = buildMessage(messages[j],
                                subject);
                        result.put(sender, tempMessage);
                    }
                }
                return result;
            }
        }
        return null;
    }

    private SmsMessage2 buildMessage(android.telephony.SmsMessage message,
                                     String subject) {
        Boolean flash = false;
        String sender;
        try {
            sender = message.getOriginatingAddress();
            // A message class of CLASS_0 marks a flash message; a NullPointerException anywhere in
            // this block leaves flash false and sets the sender to empty.
            if (message.getMessageClass().name().equals("CLASS_0")) {
                LogHelper.log("CALL_BLOCKER_ANTI_SPAM", 3, "Flash message.");
                flash = true;
            }
        } catch (NullPointerException e) {
            sender = "";
            LogHelper.log("CALL_BLOCKER_ANTI_SPAM", 5, "Could not retrieve source address");
        }
        String body = subject + message.getMessageBody();
        // The timestamp is the device clock at processing time, not the time carried in the PDU,
        // and DeleteSmsTask later matches on it.
        long timestamp = System.currentTimeMillis();
        String smsc = message.getServiceCenterAddress();
        SmsMessage2 result = new SmsMessage2(SmsMessage2.TYPE_SMS, sender, null, body, timestamp, smsc, flash);
        return result;
    }
}
