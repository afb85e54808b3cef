/*
 * Holds one SMS/HTTP message together with its folder, timestamp, reason and a blocked flag that
 * AntiSpamFilter reads and clears.
 */
package com.bratavio.sdk.blocker.model;

/**
 * The class defines the SMS/HTTP message object
 *
 */
public class SmsMessage2 {

    private String folder;

    private String subject;

    private String address;

    private String body;

    private long timestamp;

    private String reason;

    /**
     * A Boolean rather than a boolean, so it can be null when set through the full constructor or
     * setBlocked.
     */
    private Boolean blocked;

    public static String TYPE_SMS = "SMS";
    public static String TYPE_HTTP = "HTTP";

    /**
     * Every string field starts empty and blocked starts false, but reason is left null.
     */
    public SmsMessage2()
    {
        folder = "";
        subject = "";
        address = "";
        body = "";
        timestamp = 0L;
        blocked = Boolean.valueOf(false);
    }

    public SmsMessage2(String contactNumber, String smsContent, String smsSubject, String smsFolder, long timestamp, String reason, Boolean blocked)
    {
        address = contactNumber;
        // smsSubject is stored in folder and smsFolder in subject, so getSubject returns the value
        // passed as smsFolder.
        folder = smsSubject;
        body = smsContent;
        subject = smsFolder;
        this.timestamp = timestamp;
        this.reason = reason;
        this.blocked = blocked;
    }

    public String getBody()
    {
        return body;
    }

    public String getAddress()
    {
        return address;
    }

    public String getSubject()
    {
        return subject;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public String getReason()
    {
        return reason;
    }

    public void setBlocked(Boolean blocked)
    {
        this.blocked = blocked;
    }

    public Boolean isBlocked()
    {
        return blocked;
    }

}
