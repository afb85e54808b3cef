/*
 * Runnable that SpamSmsReceiver posts with a delay; when run, it asks SmsUtils to delete stored
 * messages matching the captured message's subject, timestamp and body.
 */
package com.bratavio.sdk.callblock.sms.receiver;

import com.bratavio.lib.system.telephony.sms.SmsUtils;
import com.bratavio.sdk.callblock.CallBlockerSdk;
import com.bratavio.sdk.blocker.model.SmsMessage2;

class DeleteSmsTask implements Runnable {
    final SmsMessage2 message;
    final SpamSmsReceiver receiver;

    DeleteSmsTask(SpamSmsReceiver receiver, SmsMessage2 message) {
        this.receiver = receiver;
        this.message = message;
    }

    @Override
    public void run() {
        SmsUtils.deleteMatchingSms(CallBlockerSdk.getContext(),
                message.getSubject(), message.getTimestamp(),
                message.getBody());
    }
}
