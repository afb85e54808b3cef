/*
 * Decides whether an incoming message is blocked by running it through a fixed chain of checks:
 * the white list, the series-block flag, the block list, blocked series rules, then stored
 * keywords. The first check that matches decides the result, so no later check runs after a
 * white-list hit or a block. Each block hands the message and a numeric reason code to an
 * AntiSpamWorker. restoreSms goes the other way and writes one SmsContent back through SmsUtils.
 */
package com.bratavio.sdk.blocker.antispam;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.sms.SmsContent;
import com.bratavio.lib.system.telephony.sms.SmsUtils;
import com.bratavio.sdk.callblock.CallBlockerSdk;
import com.bratavio.sdk.blocker.model.ListItem;
import com.bratavio.sdk.blocker.model.SmsMessage2;
import com.bratavio.sdk.blocker.model.SpamRule;
import com.bratavio.sdk.callblocker.series.BlockedSeriesManager;
import com.bratavio.sdk.callblocker.series.CallBlockList;

import java.util.ArrayList;

/**
 * This class processes the blocked SMS message
 *
 */
public class AntiSpamFilter {

    /**
     * Processes a message, and returns whether the message was blocked or not. Supports HTTP
     * and SMS message
     *
     * @param objMessage HTTP/SMS message
     * @return True - if the message was blocked and false - if not
     */
    public static boolean processMessage(Object objMessage) {


        boolean hasToBlock = false;
        LogHelper.log("CALL_BLOCKER_ANTI_SPAM", 1, "----------------------------process message");
        // The cast means any argument that is not an SmsMessage2 throws ClassCastException here.
        SmsMessage2 smsMessage = (SmsMessage2) objMessage;
        String body = smsMessage.getBody();
        // The subject value is held in address, and only the keyword check below reads it; the
        // white list, block list and series lookups all use body.
        String address = smsMessage.getSubject();
        LogHelper.log("CALL_BLOCKER_ANTI_SPAM", 1, "----------------------------" + body + "  " + address);
        // A white-list hit skips every other check, so the method returns false and nothing is
        // handed to a worker.
        if (CallBlockList.findWhiteEntryByUid(new String[]{body}) != null) {
            LogHelper.log("CALL_BLOCKER_ANTI_SPAM", 1, "SMS_INCOMING Alternate ContactNot Blocked ");
        } else if (CallBlockerSdk.getConfig().seriesBlockEnabled && smsMessage.isBlocked()) {
            LogHelper.log("CALL_BLOCKER_ANTI_SPAM",
                    1, "block wap/push sms");
            // Reason code 3 tags this branch, which is taken only when series blocking is enabled
            // in the config and the message already carries its blocked flag.
            blockSms(smsMessage, 3);
            // The flag is cleared after the worker is started, so the same message object does not
            // take this branch again on a later call.
            smsMessage.setBlocked(false);
            hasToBlock = true;

        } else {

            // Reached only when the body is not white-listed; an entry that exists but is not
            // flagged as blocked falls through to the series check.
            ListItem bl = CallBlockList.findBlockEntry(body);
            if (bl != null && bl.isBlocked()) {

                LogHelper.log("CALL_BLOCKER_ANTI_SPAM", 1, "----------------------present in blocked list-----------");
                blockSms(smsMessage, 1);
                hasToBlock = true;
            } else {
                // Series rules are tried only after the block list misses; a rule that matches but
                // has only its call flag set does not block the SMS.
                SpamRule sl = BlockedSeriesManager.matchSeries(body);
                if (sl != null && sl.isSmsBlock()) {
                    LogHelper.log("CALL_BLOCKER_ANTI_SPAM", 1, "----------------------present in blocked series-----------");
                    blockSms(smsMessage, 4);
                    hasToBlock = true;
                } else {

                    // Matching is case-insensitive and whole-word, so the subject "Free win."
                    // blocks with reason 5 for the keyword "win", but "winner" does not.
                    boolean containsBody = KeywordStore.containsKeyword(address);
                    if (containsBody) {
                        LogHelper.log("CALL_BLOCKER_ANTI_SPAM", 1, "----------------------present in blocked key words-----------");
                        blockSms(smsMessage, 5);
                        hasToBlock = true;
                    }

                }
            }
        }
        return hasToBlock;
    }


    /**
     * @param message SMS message
     * @param reason  Reason to move the SMS to Blocked list
     */
    private static void blockSms(SmsMessage2 message, int reason) {
        LogHelper.log("CALL_BLOCKER_ANTI_SPAM", 3, "In Anti Spam blockSMS(): reason=" + reason);
        // blockSms only logs and starts the worker; all four reason codes in processMessage pass
        // through here.
        new AntiSpamWorker(message, reason).start();
    }

    /**
     * @param smsMsgContainer The SmsContent object
     * @return Restoring completion state
     */
    public static boolean restoreSms(SmsContent smsMsgContainer) {
        boolean restored = false;
        LogHelper.log("CALL_BLOCKER_ANTI_SPAM", 1, "restoreSMSLogs enters ");
        if (smsMsgContainer != null) {
            // insertSmsList takes a list, so the single message is wrapped in a one-element list.
            ArrayList<SmsContent> smsList = new ArrayList<SmsContent>();
            smsList.add(smsMsgContainer);
            try {
                LogHelper.log("CALL_BLOCKER_ANTI_SPAM", 1, "inserting sms to inbox  ");
                SmsUtils.insertSmsList(CallBlockerSdk.getContext(), smsList);
            } catch (final Exception e) {
                // Any exception from the insert makes the method return false, the same result as
                // a null argument.
                LogHelper.logException("CALL_BLOCKER_ANTI_SPAM", 1,
                        "Error while moving sms to inbox ", e);
                smsList.clear();
                return restored;
            }
            smsList.clear();

            restored = true;
        }

        return restored;
    }
}
