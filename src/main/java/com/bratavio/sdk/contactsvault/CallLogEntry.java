package com.bratavio.sdk.contactsvault;

public class CallLogEntry
{
    final ContactRecord owner;
    private String uid;
    private String phoneNumber;
    private int callType;
    private boolean isRead;
    private long callTimestamp;
    private long callDuration;

    public CallLogEntry(
            ContactRecord owner,
            String uid,
            String number,
            int type,
            boolean isRead,
            long timeStamp,
            long duration)
    {
        this.owner = owner;
        this.uid = uid;
        if (null == this.uid)
            this.uid = "";
        this.phoneNumber = number;
        this.callType = type;
        this.isRead = isRead;
        this.callTimestamp = timeStamp;
        this.callDuration = duration;
    }

    public String getUid()
    {
        return uid;
    }

    public String getPhoneNumber()
    {
        return phoneNumber;
    }

    public int getCallType()
    {
        return callType;
    }

    public boolean isRead()
    {
        return isRead;
    }

    public long getCallTimestamp()
    {
        return callTimestamp;
    }

    public long getCallDuration()
    {
        return callDuration;
    }

    @Override
    public String toString()
    {
        return "CallLogEntry{" +
                "uid='" + uid + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", callType=" + callType +
                ", isRead=" + isRead +
                ", callTimeStamp=" + callTimestamp +
                ", callDuration=" + callDuration +
                '}';
    }
}
