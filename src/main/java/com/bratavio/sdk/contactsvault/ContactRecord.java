package com.bratavio.sdk.contactsvault;

public class ContactRecord
{
    public ContactEntry privateContact;
    public CallLogEntry callLogEntry;
    public SmsEntry smsEntry;

    public ContactRecord(
            String uid,
            String phoneNumber,
            String dispName,
            boolean isContact,
            String fileName)
    {
        privateContact = new ContactEntry(this, uid, phoneNumber, dispName, isContact, fileName);
    }

    public ContactRecord(
            String uid,
            String number,
            int type,
            boolean isRead,
            long timeStamp,
            long duration)
    {
        callLogEntry = new CallLogEntry(this, uid, number, type, isRead, timeStamp, duration);
    }

    public ContactRecord(
            String uid,
            String phoneNo,
            int type,
            boolean seen,
            long timeStamp,
            int smsId,
            String body)
    {
        smsEntry = new SmsEntry(this, uid, phoneNo, type, seen, timeStamp, smsId, body);
    }

    public ContactRecord()
    {
    }
}
