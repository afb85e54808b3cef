package com.bratavio.lib.system.telephony.sms;

/**
 * A text message to the given address, sent through QhSmsManager.
 */
public class QhSmsMessage extends SmsPair {

    public QhSmsMessage(String address, String message) {
        super(address, message);
    }
}
