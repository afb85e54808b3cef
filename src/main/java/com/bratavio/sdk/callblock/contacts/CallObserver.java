/*
 * Registers a ContactChangeObserver for contact data changes in start and removes it in stop. The
 * observer field holds at most one registration at a time, and ContactChangeObserver calls stop on
 * its own when the SDK is not initialized.
 */
package com.bratavio.sdk.callblock.contacts;

import android.provider.ContactsContract;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.sdk.callblock.CallBlockerSdk;

public class CallObserver
{
    private ContactChangeObserver observer = null;

    private CallLogObserver callback = null;

    public void start()
    {
        // The null check makes repeated start calls no-ops, so the same monitor is never
        // registered twice.
        if (observer == null)
        {
            LogHelper.log("CALL_BLOCKER_SDK", 1, "Contact monitor Start...");
            // Observe contact data changes.
            observer = new ContactChangeObserver(this);
            CallBlockerSdk.getContext().getContentResolver().registerContentObserver(ContactsContract.Data.CONTENT_URI, false, observer);
        }
    }
    
    public void onResume()
    {
    }
    
    public void onPause()
    {
    }
    
    public void stop()
    {
        if (observer != null)
        {
            CallBlockerSdk.getContext().getContentResolver().unregisterContentObserver(observer);
            // Clearing the field lets a later start register a fresh observer.
            observer = null;
        }
    }
    
}
