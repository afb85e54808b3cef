/*
 * Interface constants holding the parsed content URIs for all SMS and for the inbox.
 */
package com.bratavio.platform.callblockui.ui;

import android.net.Uri;

public interface SmsUris {
   /**
    * Interface fields are implicitly public, static and final, so each URI is parsed once, when
    * the interface is initialised.
    */
   Uri smsUri = Uri.parse("content://sms");
   Uri inboxUri = Uri.parse("content://sms/inbox");
}
