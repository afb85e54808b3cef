package com.bratavio.lib.system.telephony.sms;

/**
 * A text message to send: the first value is the destination number, the second the text. The
 * status is set by QhSmsManager.sendMessage (see its result codes).
 */
public class SmsPair {

    private final String first;
    private final String second;
    private int status;

    public SmsPair(String number, String message) {
        this.first = number;
        this.second = message;
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
