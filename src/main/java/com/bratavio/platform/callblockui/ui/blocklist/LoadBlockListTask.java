/*
 * Loads recent call-log numbers and SMS inbox senders on a background thread and streams each one
 * to a TraiReportFragment as a TraiCallLogItem. onPreExecute empties the adapter list, and
 * doInBackground runs loadContacts. Each publishProgress arrives in onProgressUpdate on the main
 * thread, where numbers already present in the adapter list are skipped. onPostExecute then asks
 * the fragment to refresh. Calls are queried before SMS and both are sorted newest first.
 */
package com.bratavio.platform.callblockui.ui.blocklist;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.bratavio.lib.common.text.StringUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.PhoneNumbers;
import com.bratavio.lib.system.telephony.call.CallLogs;
import com.bratavio.lib.system.telephony.contact.ContactManager;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.callblockui.ui.SmsUris;
import com.bratavio.platform.callblockui.ui.TraiCallLogItem;

import java.lang.ref.WeakReference;
import java.util.Iterator;

class LoadBlockListTask extends AsyncTask {

    /**
     * Strong reference read by isItemAdded and onLoadFinished, while the weak fragmentRef is what
     * onPreExecute and addItems check for availability.
     */
    final TraiReportFragment fragment;
    WeakReference<TraiReportFragment> fragmentRef;

    /**
     * The first argument is held strongly and the second only weakly.
     */
    public LoadBlockListTask(TraiReportFragment traireportfragment, TraiReportFragment traireportfragment1) {
        super();
        fragment = traireportfragment;
        fragmentRef = new WeakReference(traireportfragment1);
    }

    /**
     * Clears the adapter list first on the main thread, so the duplicate check in isItemAdded only
     * sees rows from this load.
     */
    @Override
    protected void onPreExecute() {
        TraiReportFragment fragment = fragmentRef.get();
        if (fragment != null) {
            fragment.adapter.items.clear();
        }
    }

    /**
     * Reads the call log and SMS inbox; the adapter list was cleared in onPreExecute.
     */
    protected Void loadContacts(Void... avoid) {
        Context context = ApplicationManager.getInstance().getContext();
        long cutoff;
        String callColumns[];
        String smsColumns[];
        Cursor cursor;
        String number;
        String date;
        String lookupKey;
        String displayName;
        android.content.ContentResolver contentresolver;
        android.net.Uri inboxUri;
        Cursor smsCursor;
        try {
            // only entries from the last three days
            cutoff = System.currentTimeMillis() - 259200000L;
            callColumns = (new String[]{ "date", "number" });
            smsColumns = (new String[]{
                "date", "address"
            });
            String[] args={
                Long.toString(cutoff)
            };
            // The cutoff goes in as a decimal millisecond string bound to the date placeholder, so
            // only rows at or after it are returned.
            cursor = CallLogs.queryCalls(ApplicationManager.getAppContext(), callColumns, "date>=? AND type!=2",args, "date DESC");
            if (cursor != null) {
                // Column indexes are looked up once per cursor rather than once per row.
                int i = cursor.getColumnIndex("number");
                int i1 = cursor.getColumnIndex("date");
                try {
                // Each row becomes one item and is published at once, so the list fills while the
                // loop is still running.
                do {
                    if (!cursor.moveToNext()) {
                        break;
                    }
                    number = cursor.getString(i);
                    date = cursor.getString(i1);
                    lookupKey = ContactManager.getLookupKeyByNumber(ApplicationManager.getAppContext(), number);
                    // A number with no contact gets an empty lookup key rather than null, and its
                    // empty display name then falls back to the number itself.
                    if (lookupKey == null) {
                        lookupKey = "";
                        displayName = "";
                    } else {
                        displayName = ContactManager.getDisplayName(ApplicationManager.getAppContext(), lookupKey);
                    }
                    if (displayName == null || displayName.equals("")) {
                        displayName = number;
                    }
                    // The date string is parsed with Long.valueOf; a non-numeric value throws
                    // NumberFormatException, which closes the cursor and ends the whole load in
                    // the outer catch, so the SMS query is never reached. The final true marks a
                    // call row; the SMS publish passes false.
                    publishProgress(new TraiCallLogItem[]{new TraiCallLogItem(displayName, number, Long.valueOf(date), lookupKey, true)});
                } while (true);
                } finally {
                // Closing in finally releases the cursor even when a row throws.
                cursor.close();
                }
            }
            contentresolver = context.getContentResolver();
            inboxUri = SmsUris.inboxUri;
            // The inbox is queried with the same three-day cutoff as the calls, so both sources
            // cover the same window.
            smsCursor = contentresolver.query(inboxUri, smsColumns, "date>=? AND address NOT LIKE '%QHRGST%'", (new String[]{
                Long.toString(cutoff)
            }), "date DESC");
            if (smsCursor != null) {
                int j = smsCursor.getColumnIndex("address");
                int k = smsCursor.getColumnIndex("date");
                LogHelper.log("CALL_BLOCKER", 1, "SMS curosr not null");
                try {
                do {
                    if (!smsCursor.moveToNext()) {
                        break;
                    }
                    LogHelper.log("CALL_BLOCKER", 1, "In moveToNext()");
                    String address = smsCursor.getString(j);
                    String smsDate = smsCursor.getString(k);
                    String smsLookupKey = ContactManager.getLookupKeyByNumber(ApplicationManager.getAppContext(), address);
                    String smsDisplayName;
                    if (smsLookupKey == null) {
                        smsLookupKey = "";
                        smsDisplayName = "";
                    } else {
                        smsDisplayName = ContactManager.getDisplayName(ApplicationManager.getAppContext(), smsLookupKey);
                    }
                    if (smsDisplayName == null || smsDisplayName.equals("")) {
                        smsDisplayName = address;
                    }
                    LogHelper.log("CALL_BLOCKER", 1, "Item is name : " + smsDisplayName + "number is : " + address);
                    publishProgress(new TraiCallLogItem[]{new TraiCallLogItem(smsDisplayName, address, Long.valueOf(smsDate), smsLookupKey, false)});
                } while (true);
                } finally {
                smsCursor.close();
                }
            }
        }
        catch (Exception e) {
            LogHelper.log("CALL_BLOCKER", 1, "TRAI: Report number: Loading contacts Exception: " + e);
        }
        return null;
    }

    protected void onLoadFinished(Void avoid) {
        // The refresh is skipped once the weak reference has been cleared.
        if (fragmentRef.get() != null) {
            fragment.notifyDataChanged();
        }
    }

    protected void addItems(TraiCallLogItem[] traicalllogitems) {
        super.onProgressUpdate(traicalllogitems);
        // Only the first element of each progress array is read; every publishProgress call in
        // loadContacts sends a one-element array.
        if (fragmentRef.get() != null && traicalllogitems[0] != null && !isItemAdded(traicalllogitems[0].getContactNumber())) {
            fragmentRef.get().addSeriesItem(traicalllogitems[0]);
        }
    }

    private boolean isItemAdded(String number) {
        String contactNumber;
        // A blank incoming number is reported as not yet added.
        if (StringUtils.isBlank(number)) {
        	LogHelper.log("CALL_BLOCKER", 1, "TRAI: isItemAdded: newNumber is null or empty :returning false");
            return false;
        }
        // Matching uses the shortened number, or the full number if shortening yields blank. For
        // example, if the shortened value is 6543210, a stored 9876543210 contains it, so the scan
        // returns true and the new item is not added.
        String newNumber = PhoneNumbers.getLastSevenDigits(number);
        if (StringUtils.isBlank(newNumber)) {
            newNumber = number;
        }
        LogHelper.log("CALL_BLOCKER", 1, "TRAI: isItemAdded: newNumber=" + number + " shrtenAddr=" + newNumber);
        // Linear scan over the adapter list, so each published item costs time proportional to the
        // number of items already in it.
        for (Iterator iterator = fragment.adapter.items.iterator(); iterator.hasNext();) {
            contactNumber = ((TraiCallLogItem) iterator.next()).getContactNumber();
            // A blank stored number ends the scan with false, so the entries after it are not
            // compared.
            if (StringUtils.isBlank(contactNumber)) {
            	LogHelper.log("CALL_BLOCKER", 1, "TRAI: isItemAdded: contactNumber is null or empty :returning false");
                return false;
            }
            if (contactNumber.contains(newNumber)) {
                LogHelper.log("CALL_BLOCKER", 1, "TRAI: isItemAdded: equal: returning true");
                return true;
            }
        }

        LogHelper.log("CALL_BLOCKER", 1, "TRAI: isItemAdded: No match :returning false");
        return false;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // execute() hands an Object[] here, which is not a Void[]; loadContacts reads no arguments.
        return loadContacts();
    }

    @Override
    protected void onPostExecute(Object result) {
        // The cast is to Void; loadContacts returns null on every path, including after a caught
        // exception.
        onLoadFinished((Void) result);
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        // Runs on the main thread once per publishProgress call, so adapter additions happen on
        // the UI thread.
        addItems((TraiCallLogItem[]) values);
    }
}
