package com.bratavio.sdk.blocker.model;

/**
 * The model represents the SMS data
 *
 */
public class SmsRecord {

    /**
     * Public mutable fields; the date is kept as text and never parsed.
     */
    public String address; // phone number sender
    public String date; // received date of the sms
    public String type; //  message type
    public String body; // content of sms

    /**
     * Arguments come in a different order from the fields: number, content, date, type.
     */
    public SmsRecord(String phoneNumber, String content, String receivedDate, String messageType) {

        address = phoneNumber;
        body = content;
        date = receivedDate;
        type = messageType;
    }
}
