/*
 * Handles incoming WAP Push broadcasts for the call blocker. When the SDK is initialized and
 * series blocking is on, it builds one SmsMessage2 per sender and asks AntiSpamFilter whether to
 * block it. If so, it aborts the broadcast and schedules SmsDeliveryTask to delete the matching
 * SMS. Otherwise the receiver unregisters itself from the given context and returns.
 */
package com.bratavio.sdk.callblocker.wappush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.sdk.blocker.antispam.AntiSpamFilter;
import com.bratavio.sdk.blocker.model.SmsMessage2;
import com.bratavio.sdk.callblock.CallBlockerSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Receiver to handle WAP Push messages.
 */
public class WapPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {

        if (!(CallBlockerSdk.isInitialized())
                || !CallBlockerSdk.getConfig().seriesBlockEnabled) {
            LogHelper.log("CALL_BLOCKER_SDK", 1,
                    "Call Block Sdk not initialized yet Or Wap Push Off.");
            if (context != null) {
                context.unregisterReceiver(this);
            }
            return;
        }
        Map<String, SmsMessage2> messages = extractMessages(intent);
        if (messages != null) {
            for (String key : messages.keySet()) {
                try {
                    SmsMessage2 brataVioMessage = messages.get(key);
                    if (AntiSpamFilter.processMessage(brataVioMessage)) {

                            // abortBroadcast keeps an ordered broadcast from reaching
                            // lower-priority receivers; it is called before the delete is
                            // scheduled.
                            abortBroadcast();
                            scheduleBlock(brataVioMessage);
                        }
                    } catch (final NullPointerException e) {
                        LogHelper.log("CALL_BLOCKER_ANTI_SPAM", 5,
                                "Could not create QhMessage");
                    }
                }
            }
        }

    private void scheduleBlock(SmsMessage2 qhSMS) {
        // The Handler binds to the looper of the thread running onReceive, and the delete runs
        // 2000 ms later on that thread.
        Handler h = new Handler();
        h.postDelayed(new SmsDeliveryTask(this, qhSMS), 2000L);
    }

    private Map<String, SmsMessage2> extractMessages(final Intent intent) {
        Bundle b = intent.getExtras();
        // Without extras or an "origaddr" key, no message is built and onReceive does nothing
        // more.
        if (b == null || !b.containsKey("origaddr")) {
            return null;
        }
        String sender = (String) b.get("origaddr");
        byte[] messageData = intent.getByteArrayExtra("data");
        String url = "";
        try {
            url = WapPushParser.parseUrl(messageData);
        } catch (WapPushParseException e) {
            LogHelper.log("CALL_BLOCKER_ANTI_SPAM", 5,
                    "Error : " + e);
        }
        if (sender != null) {
            Map<String, SmsMessage2>  map =
                    new HashMap<String, SmsMessage2>(1);
            for (int i = 0; i < 1; ++i) {
                if (!map.containsKey(sender)) {
                    map.put(sender, buildMessage(sender, url, ""));
                } else {
                    SmsMessage2 message = map.get(sender);
                    String text = message.getSubject();
                    map.put(sender, buildMessage(sender, url, text));
                }
            }
            return map;
        } else {
            return null;
        }
    }

    private SmsMessage2 buildMessage(String sender, String url, String previousText) {
        // The text is the earlier text followed by the URL, and the timestamp is the time of
        // receipt, not a time taken from the data.
        String text = previousText + url;
        long currentTime = System.currentTimeMillis();
        return new SmsMessage2(SmsMessage2.TYPE_SMS, sender, sender, text, currentTime, "", Boolean.TRUE);
    }
}
