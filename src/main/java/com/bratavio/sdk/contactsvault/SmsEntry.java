package com.bratavio.sdk.contactsvault;

/**
 * This class encapsulates the details of each sms entry in the privacy protection database
 * {@hide}
 */
public class SmsEntry {
    /**
     * Instance of ContactRecord class.
     */
    final ContactRecord vault;
    /**
     * Private field uid
     */
    private String uid;
    /**
     * Private field phoneNumber
     */
    private String phoneNumber;

    /**
     * Private field smsType
     */
    private int smsType;

    /**
     * Private field isRead
     */
    private boolean isRead;

    /**
     * Private field smsTimeStamp
     */
    private long smsTimeStamp;

    /**
     * Private field smsId
     */
    private int smsId;

    /**
     * Private field smsBody
     */
    private String smsBody;

    /**
     * Public constructor
     *
     * @param vault       Mandatory
     * @param uid         Optional
     * @param phoneNumber Mandatory
     * @param smsType     Mandatory
     * @param isRead      Mandatory
     * @param smsTimeStamp      Mandatory
     * @param smsId      Mandatory
     * @param smsBody      Mandatory
     */
    public SmsEntry(ContactRecord vault, String uid, String phoneNumber, int smsType, boolean isRead, long smsTimeStamp, int smsId, String smsBody) {
        this.vault = vault;

        // A null uid is stored as an empty string, so getUid never returns null. The other strings
        // are kept exactly as given and may be null.
        this.uid = (null == uid) ? "" : uid;

        this.phoneNumber = phoneNumber;
        this.smsType = smsType;
        this.isRead = isRead;
        this.smsTimeStamp = smsTimeStamp;
        this.smsId = smsId;
        this.smsBody = smsBody;
    }

    public int getSmsId() {
        return smsId;
    }

    public String getUid() {
        return uid;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getSmsBody() {
        return smsBody;
    }

    public int getSmsType() {
        return smsType;
    }

    /**
     * Type is the only field that can change after construction.
     */
    public void setSmsType(int type) {
        this.smsType = type;
    }

    /**
     * Kept as a boolean here, while the PrivateSms table stores isRead as an integer column.
     */
    public boolean isRead() {
        return isRead;
    }

    public long getSmsTimeStamp() {
        return smsTimeStamp;
    }

    @Override
    public String toString() {
        // Prints every field, including the full message body and phone number.
        return "SMSEntry{" +
                "smsId=" + smsId +
                ", uid='" + uid + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", smsBody='" + smsBody + '\'' +
                ", smsType=" + smsType +
                ", isRead=" + isRead +
                ", smsTimeStamp=" + smsTimeStamp +
                '}';
    }
}
