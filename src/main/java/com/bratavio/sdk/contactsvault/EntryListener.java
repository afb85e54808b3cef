package com.bratavio.sdk.contactsvault;

public interface EntryListener
{
    void onStatus(String status);

    void onCallLogEntry(CallLogEntry callLogEntry);

    void onSmsEntry(SmsEntry smsEntry);
}
