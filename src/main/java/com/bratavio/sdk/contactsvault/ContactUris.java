package com.bratavio.sdk.contactsvault;

import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

public final class ContactUris
{
    static final Uri contactPhoneUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

    static final Uri smsUri = Uri.parse("content://sms");
    static final Uri historyLogsUri = Uri.parse("content://logs/historys");
    static final Uri sentSmsUri = Uri.parse("content://sms/sent");

    static final Uri callLogUri = CallLog.Calls.CONTENT_URI;
}
