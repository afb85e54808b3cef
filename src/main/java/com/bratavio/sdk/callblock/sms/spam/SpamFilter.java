/*
 * Detects lottery-style scam SMS with a staged keyword scan and offers helpers to list flagged
 * messages, delete one message or bulk-delete flagged ones from the device store. isSpam is the
 * shared test used by getSpamList and SpamDeleteTask, and deleteInProgress is the guard
 * SpamDeleteTask reads and writes under this class's lock.
 */
package com.bratavio.sdk.callblock.sms.spam;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.sms.SmsContent;
import com.bratavio.lib.system.telephony.sms.SmsUtils;
import com.bratavio.sdk.callblock.BlockedListListener;
import com.bratavio.sdk.callblock.CallBlockerSdk;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpamFilter {

    /**
     * 0 when no bulk deletion is running, 1 while SpamDeleteTask is active.
     */
    static int deleteInProgress = 0;

    public static boolean isSpam(SmsContent message) {
        boolean result = false;
        String messageBody = message.getBody();
        // Bodies over 160 characters are never scanned and always return false.
        if (messageBody.length() <= 160) {
            // Commas are dropped and the text is split on single spaces, so "WON," becomes "WON"
            // and a double space yields an empty token.
            String tokens[] = messageBody.toUpperCase().replace(",", "")
                    .split(" ");
            /* flag marks the keyword group reached so far; cases fall through on purpose */
            int flag = 1;

            Pattern regex;
            Matcher matcher;

            // Each token enters the switch at the current stage: an exact keyword match advances
            // flag and moves to the next token, while a substring match or no match falls through
            // so the same token is tested against later groups, which means a token can skip
            // stages, e.g. a first token "MILLION" jumps flag from 1 to 3.
            for (String token : tokens) {

                switch (flag) {
                    case 1:
                        if (token.equals("GOT") || token.equals("WON")
                                || token.equals("AWARDED")
                                || token.equals("CLAIM")
                                || token.equals("SELECTED")
                                || token.equals("PAYMENT")) {
                            flag = 2;
                            continue;
                        } else if (token.contains("GOT")
                                || token.contains("WON")
                                || token.contains("AWARDED")
                                || token.contains("CLAIM")
                                || token.contains("SELECTED")
                                || token.contains("PAYMENT")) {
                            flag = 2;
                        }

                    case 2:
                        if (token.equals("000")
                                || token.equals("MILLION")
                                || token.equals("CRORE")
                                || token.equals("POUND")
                                || token.equals("LAKH")) {
                            flag = 3;
                            continue;
                        } else if (token.contains("000")
                                || token.contains("MILLION")
                                || token.contains("CRORE")
                                || token.contains("POUND")
                                || token.contains("LAKH")) {
                            flag = 3;
                        }

                    case 3:
                        if (token.equals("CLAIM") || token.equals("GET")
                                || token.equals("PROMO") || token.equals("DRAW")
                                || token.equals("RECEIVE")
                                || token.equals("SEND")
                                || token.equals("CONTACT")
                                || token.equals("EMAIL")) {
                            flag = 4;
                            continue;
                        }
                        else if (token.contains("CLAIM")
                                || token.contains("GET")
                                || token.contains("PROMO")
                                || token.contains("DRAW")
                                || token.contains("RECEIVE")
                                || token.contains("SEND")
                                || token.contains("CONTACT")
                                || token.contains("EMAIL")) {
                            flag = 4;
                        }

                    default:
                        regex = Pattern
                                .compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
                        matcher = regex.matcher(token);
                        // An address-shaped token before stage 4 does not count, and once result
                        // is true later tokens cannot clear it.
                        if (flag == 4 && matcher.matches()) {

                            LogHelper.log("CALL_BLOCKER_ANTI_SPAM", 1, "spam message:" + message.getBody());
                            LogHelper.log("CALL_BLOCKER_ANTI_SPAM", 1, "spam sender:" + message.getAddress());
                            LogHelper.log("CALL_BLOCKER_ANTI_SPAM", 1, "spam timestamp:" + message.getDate());
                            result = true;
                        }
                }
            }
        }
        return result;
    }

    /**
     * Each call starts a new thread; overlapping runs are turned away by deleteInProgress inside
     * SpamDeleteTask.
     */
    public static void runSpamDeletion(BlockedListListener callback) {
        new Thread(new SpamDeleteTask(callback)).start();
    }

    public static int deleteMessage(int id) {
        LogHelper.log("CALL_BLOCKER_ANTI_SPAM", 1, "Deleting message :" + id);
        int deleted = SmsUtils.deleteSms(CallBlockerSdk.getContext(), id);
        return deleted;
    }

    /**
     * Returns an empty list, not null, when the store yields null or nothing.
     */
    public static ArrayList<SmsContent> getSpamList() {
        ArrayList<SmsContent> spamlist = new ArrayList<SmsContent>();
        ArrayList<SmsContent> allmessages = SmsUtils.getSmsMessages(CallBlockerSdk.getContext(), null, null);
        if (allmessages != null && allmessages.size() > 0) {
            for (SmsContent message : allmessages) {

                if (isSpam(message)) {
                    spamlist.add(message);
                }
            }
        }
        LogHelper.log("CALL_BLOCKER_ANTI_SPAM", 1, "Getting Spam List:" + spamlist.size());
        return spamlist;
    }

}
