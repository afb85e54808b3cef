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

/**
 * Loads calls and inbox SMS from the last three days on a background thread and adds each distinct
 * number to the fragment, which is held weakly.
 */
class LoadBlockListTask extends AsyncTask {

    final TraiReportFragment name;
    WeakReference<TraiReportFragment> object;

    public LoadBlockListTask(TraiReportFragment traireportfragment, TraiReportFragment traireportfragment1) {
        super();
        name = traireportfragment;
        object = new WeakReference(traireportfragment1);
    }

    /**
     * Clears the adapter list first on the main thread, so the duplicate check in isItemAdded only
     * sees rows from this load.
     */
    @Override
    protected void onPreExecute() {
        TraiReportFragment fragment = object.get();
        if (fragment != null) {
            fragment.adapter.items.clear();
        }
    }

    /**
     * Reads the call log and SMS inbox; the adapter list was cleared in onPreExecute.
     */
    protected Void loadContacts(Void... avoid) {
        Context context = ApplicationManager.getInstance().getContext();
        long l;
        String as[];
        String as1[];
        Cursor cursor;
        String s2;
        String s1;
        String s3;
        String s4;
        android.content.ContentResolver contentresolver;
        android.net.Uri uri1;
        Cursor cursor1;
        try {
            // only entries from the last three days
            l = System.currentTimeMillis() - 259200000L;
            as = (new String[]{ "date", "number" });
            as1 = (new String[]{
                "date", "address"
            });
            // Cutoff is now minus 259200000 ms, i.e. 3 × 86400000 ms per day.
            String[] args={
                Long.toString(l)
            };
            // Type 2 (outgoing) calls are excluded; rows come newest first.
            cursor = CallLogs.queryCalls(ApplicationManager.getAppContext(), as, "date>=? AND type!=2",args, "date DESC");
            if (cursor != null) {
                int i = cursor.getColumnIndex("number");
                int i1 = cursor.getColumnIndex("date");
                try {
                do {
                    if (!cursor.moveToNext()) {
                        break;
                    }
                    s2 = cursor.getString(i);
                    s1 = cursor.getString(i1);
                    s3 = ContactManager.getLookupKeyByNumber(ApplicationManager.getAppContext(), s2);
                    // Numbers with no matching contact get an empty lookup key and no display
                    // name.
                    if (s3 == null) {
                        s3 = "";
                        s4 = "";
                    } else {
                        s4 = ContactManager.getDisplayName(ApplicationManager.getAppContext(), s3);
                    }
                    // A blank display name falls back to the raw number.
                    if (s4 == null || s4.equals("")) {
                        s4 = s2;
                    }
                    // A null or non-numeric date throws here, which ends the whole load; items
                    // already published stay. The flag is true for call rows and false for SMS
                    // rows.
                    publishProgress(new TraiCallLogItem[]{new TraiCallLogItem(s4, s2, Long.valueOf(s1), s3, true)});
                } while (true);
                } finally {
                cursor.close();
                }
            }
            contentresolver = context.getContentResolver();
            uri1 = SmsUris.inboxUri;
            // Sender addresses containing QHRGST are skipped.
            cursor1 = contentresolver.query(uri1, as1, "date>=? AND address NOT LIKE '%QHRGST%'", (new String[]{
                Long.toString(l)
            }), "date DESC");
            if (cursor1 != null) {
                int j = cursor1.getColumnIndex("address");
                int k = cursor1.getColumnIndex("date");
                LogHelper.log("CALL_BLOCKER", 1, "SMS curosr not null");
                try {
                do {
                    if (!cursor1.moveToNext()) {
                        break;
                    }
                    LogHelper.log("CALL_BLOCKER", 1, "In moveToNext()");
                    String s5 = cursor1.getString(j);
                    String s6 = cursor1.getString(k);
                    String s7 = ContactManager.getLookupKeyByNumber(ApplicationManager.getAppContext(), s5);
                    String s8;
                    if (s7 == null) {
                        s7 = "";
                        s8 = "";
                    } else {
                        s8 = ContactManager.getDisplayName(ApplicationManager.getAppContext(), s7);
                    }
                    if (s8 == null || s8.equals("")) {
                        s8 = s5;
                    }
                    LogHelper.log("CALL_BLOCKER", 1, "Item is name : " + s8 + "number is : " + s5);
                    publishProgress(new TraiCallLogItem[]{new TraiCallLogItem(s8, s5, Long.valueOf(s6), s7, false)});
                } while (true);
                } finally {
                cursor1.close();
                }
            }
        }
        catch (Exception e) {
            LogHelper.log("CALL_BLOCKER", 1, "TRAI: Report number: Loading contacts Exception: " + e);
        }
        return null;
    }

    /**
     * Runs after loading; refreshes only while the fragment is still alive.
     */
    protected void onLoadFinished(Void avoid) {
        if (object.get() != null) {
            name.notifyDataChanged();
        }
    }

    /**
     * Only the first array element is used, since each publishProgress call passes exactly one
     * item.
     */
    protected void addItems(TraiCallLogItem[] traicalllogitems) {
        super.onProgressUpdate(traicalllogitems);
        if (object.get() != null && traicalllogitems[0] != null && !isItemAdded(traicalllogitems[0].getContactNumber())) {
            ((TraiReportFragment) object.get()).addSeriesItem(traicalllogitems[0]);
        }
    }

    /**
     * A number counts as added when an existing entry's number contains its last seven digits, or
     * the whole number when that is blank. A blank existing entry ends the scan with false, so
     * later entries are not checked.
     */
    private boolean isItemAdded(String s) {
        String s2;
        if (StringUtils.isBlank(s)) {
        	LogHelper.log("CALL_BLOCKER", 1, "TRAI: isItemAdded: newNumber is null or empty :returning false");
            return false;
        }
        String newNumber = PhoneNumbers.getLastSevenDigits(s);
        if (StringUtils.isBlank(newNumber)) {
            newNumber = s;
        }
        LogHelper.log("CALL_BLOCKER", 1, "TRAI: isItemAdded: newNumber=" + s + " shrtenAddr=" + newNumber);
        for (Iterator iterator = name.adapter.items.iterator(); iterator.hasNext();) {
            s2 = ((TraiCallLogItem) iterator.next()).getContactNumber();
            if (StringUtils.isBlank(s2)) {
            	LogHelper.log("CALL_BLOCKER", 1, "TRAI: isItemAdded: contactNumber is null or empty :returning false");
                return false;
            }
            if (s2.contains(newNumber)) {
                LogHelper.log("CALL_BLOCKER", 1, "TRAI: isItemAdded: equal: returning true");
                return true;
            }
        }

        LogHelper.log("CALL_BLOCKER", 1, "TRAI: isItemAdded: No match :returning false");
        return false;
    }

    /**
     * These overrides forward the raw AsyncTask callbacks to the typed methods above.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        // execute() hands an Object[] here, which is not a Void[]; loadContacts reads no arguments.
        return loadContacts();
    }

    @Override
    protected void onPostExecute(Object result) {
        onLoadFinished((Void) result);
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        addItems((TraiCallLogItem[]) values);
    }
}
