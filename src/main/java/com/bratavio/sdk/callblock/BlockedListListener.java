/*
 * Callback that receives a loaded blocked list as a count plus its SMS content entries.
 */
package com.bratavio.sdk.callblock;

import com.bratavio.lib.system.telephony.sms.SmsContent;

import java.util.ArrayList;

public interface BlockedListListener
{
    void onListLoaded(int count, ArrayList<SmsContent> content);
}
