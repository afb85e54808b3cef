/*
 * Deletes from the device the SMS that matches a blocked message, passing its subject, timestamp
 * and body to SmsUtils; WapPushReceiver posts it on a Handler two seconds after aborting that
 * message's broadcast.
 */
package com.bratavio.sdk.callblocker.wappush;

import com.bratavio.lib.system.telephony.sms.SmsUtils;
import com.bratavio.sdk.blocker.model.SmsMessage2;
import com.bratavio.sdk.callblock.CallBlockerSdk;

/**
 * Delayed task run after a WAP Push message has been blocked.
 */
class SmsDeliveryTask implements Runnable {

    final WapPushReceiver receiver;

    final SmsMessage2 message;

    SmsDeliveryTask(WapPushReceiver receiver, SmsMessage2 message) {
        this.receiver = receiver;
        this.message = message;
    }

    @Override
    public void run() {
        SmsUtils.deleteMatchingSms(CallBlockerSdk.getContext(), message.getSubject(),
                message.getTimestamp(), message.getBody());
    }

}
