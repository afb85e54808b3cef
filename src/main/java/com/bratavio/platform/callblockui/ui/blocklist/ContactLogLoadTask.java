/*
 * Reads the call log, and the SMS inbox on releases before KitKat, newest first on a background
 * thread, and streams each entry whose number has no enabled or blocked list entry and no
 * call-blocking spam rule into the owning fragment's list. doInBackground filters rows through
 * CallBlockerSdk, resolves a contact lookup key and display name, and publishes each record one at
 * a time. onProgressUpdate then drops numbers already shown and appends the rest to the adapter.
 * The results list is filled only by addResult, and the fragment is held weakly, so a destroyed
 * fragment simply stops receiving rows, while cancelling clears the adapter.
 */
package com.bratavio.platform.callblockui.ui.blocklist;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.CallLog.Calls;
import android.provider.Telephony.Sms;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.PhoneNumbers;
import com.bratavio.lib.system.telephony.call.CallLogs;
import com.bratavio.lib.system.telephony.contact.ContactManager;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.callblockui.ui.SmsUris;
import com.bratavio.sdk.callblock.CallBlockerSdk;
import com.bratavio.sdk.blocker.model.ListItem;
import com.bratavio.sdk.blocker.model.SpamRule;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * A task for loading call and SMS logs and adding data into parent's list
 * adapter.
 */
class ContactLogLoadTask extends AsyncTask<Void, SeriesRecord, ArrayList<SeriesRecord>> {

    /**
     * Weak so a running task does not keep a closed fragment alive; every UI step checks it for
     * null before use.
     */
    final WeakReference<CallLogFragment> fragmentRef;
    /**
     * Records accepted into the list so far; it drives duplicate detection and is the value
     * doInBackground returns.
     */
    final ArrayList<SeriesRecord> results = new ArrayList<SeriesRecord>();

    public ContactLogLoadTask(CallLogFragment fragment) {
        this.fragmentRef = new WeakReference<CallLogFragment>(fragment);
    }

    @Override
    protected ArrayList<SeriesRecord> doInBackground(Void... params) {
        // These flags are shared by every row of both passes, so each row sets them again before
        // they are read.
        boolean isBlock = false;
        boolean isSeriesBlocked = false;
        boolean isEnable = false;
        Cursor lstCursor = null;
        final Context context = ApplicationManager.getInstance().getContext();
        try {


            lstCursor = CallLogs.queryCalls(ApplicationManager.getAppContext(),
                    null, null, null, Calls.DATE + " DESC ");

            final int colNumber = lstCursor.getColumnIndex(Calls.NUMBER);
            final int colTimeStamp = lstCursor.getColumnIndex(Calls.DATE);

            // Rows arrive by date descending, so the first record kept for a number carries its
            // latest call.
            while (lstCursor.moveToNext()) {
                // Checked once per row; returning here means onPostExecute is not called, because
                // AsyncTask calls onCancelled instead after a cancel.
                if (isCancelled()) {
                    lstCursor.close();
                    return null;
                }
                final String number = lstCursor.getString(colNumber);
                final long timeStamp = lstCursor.getLong(colTimeStamp);

                isSeriesBlocked=false;
                final ListItem phoneList = CallBlockerSdk.getBlockedNumber(number);

                if (phoneList != null) {
                    isEnable = phoneList.isEnabled();
                    isBlock = phoneList.isBlocked();
                } else {
                    isBlock = false;
                    isEnable = false;
                }
                // check for category series block
                if(!isEnable && !isBlock) {
                    final SpamRule spamRule = CallBlockerSdk.getSpamRule(number);
                    if (spamRule == null) {
                        isSeriesBlocked = false;
                    } else {
                        isSeriesBlocked = spamRule.isCallBlock();
                    }

                    if(isSeriesBlocked) {
                        LogHelper.log("CALL_BLOCKER", 1,"Presence Series: "+isSeriesBlocked);
                    }else {
                        String lookupKey = ContactManager.getLookupKeyByNumber(
                                ApplicationManager.getAppContext(), number);
                        String displayName = "";
                        // Numbers with no matching contact are published with an empty lookup key
                        // and an empty display name rather than null.
                        if (null == lookupKey) {
                            lookupKey = "";
                        } else {
                            displayName = ContactManager.getDisplayName(ApplicationManager.getAppContext(), lookupKey);
                        }

                        // Each row is published on its own, so the list fills while the query is
                        // still being read.
                        publishProgress(new SeriesRecord[]{
                                new SeriesRecord(lookupKey, displayName, number,
                                        timeStamp, false, false)});
                    }
                }else{
                    LogHelper.log("CALL_BLOCKER", 1,"Presence Block: "+isEnable+":"+isBlock);
                }
            }
            lstCursor.close();
        } catch (Exception e) {
            LogHelper.log("CALL_BLOCKER", 5, "error in contacts logs :", e);
        } finally {
            // Closes the cursor when a cancel return or an exception left it open.
            if (lstCursor != null && !lstCursor.isClosed()) {
                lstCursor.close();
            }
        }
        // SMS rows are read only before KitKat; on later releases the list holds call-log entries
        // alone.
        if(!DeviceInfo.isKitKatOrLater()) {
            try {
                String[] selectColumns = new String[2];
                selectColumns[0] = Sms.DATE;
                selectColumns[1] = Sms.ADDRESS;
                // Excludes sender addresses containing this fixed substring at query level, before
                // any row reaches the loop.
                String where = "address NOT LIKE '%" + "QHRGST" + "%'";
                lstCursor = context.getContentResolver().query(SmsUris.inboxUri, selectColumns, where, null, Sms.DATE + " DESC");
                // A null cursor skips the SMS pass, leaving only the call entries.
                if(lstCursor != null) {
                    final int colNumber = lstCursor.getColumnIndex(Sms.ADDRESS);
                    final int colTimeStamp = lstCursor.getColumnIndex(Sms.DATE);

                    LogHelper.log("CALL_BLOCKER", 1,"SMS curosr not null");
                    while (lstCursor.moveToNext()) {
                        LogHelper.log("CALL_BLOCKER", 1,"In moveToNext()");
                        final String number = lstCursor.getString(colNumber);
                        // The date is read as text and parsed with Long.valueOf below; a
                        // non-numeric value throws and ends the SMS pass through the catch.
                        final String timeStamp = lstCursor.getString(colTimeStamp);

                       isSeriesBlocked=false;
                        final ListItem phoneList = CallBlockerSdk.getBlockedNumber(number);

                        if (phoneList != null) {
                            isEnable = phoneList.isEnabled();
                            isBlock = phoneList.isBlocked();
                        } else {
                            isBlock = false;
                            isEnable = false;
                        }
                        final SpamRule spamRule = CallBlockerSdk.getSpamRule(number);
                        if (spamRule == null) {
                            isSeriesBlocked = false;
                        } else {
                            isSeriesBlocked = spamRule.isCallBlock();
                        }
                        // Same filter as the call-log pass, but the spam rule is looked up for
                        // every row. Since SMS rows are published after all call rows, a number
                        // seen in both keeps its call record and the SMS one is dropped as a
                        // duplicate.
                        if (!isEnable && !isBlock && !isSeriesBlocked) {
                        String lookupKey = ContactManager.getLookupKeyByNumber(
                                    ApplicationManager.getAppContext(), number);
                            String displayName = "";
                            if (null == lookupKey) {
                                lookupKey = "";
                            } else {
                                displayName = ContactManager.getDisplayName(ApplicationManager.getAppContext(), lookupKey);
                            }
                            publishProgress(new SeriesRecord[]{new SeriesRecord(lookupKey, displayName,
                                    number, Long.valueOf(timeStamp), false, false)});
                        }
                    }
                    lstCursor.close();
                }
            } catch (Exception e) {
                LogHelper.log("CALL_BLOCKER", 5, "error in sms logs :", e);
            } finally {
                if (lstCursor != null && !lstCursor.isClosed()) {
                    lstCursor.close();
                }
            }
        }

        // Records are already in the adapter by now; this list reaches onPostExecute only to
        // signal completion.
        return results;
    }

    @Override
    protected void onCancelled() {
        // Cancelling removes every row already published, so a restarted load begins from an empty
        // list.
        super.onCancelled();
        if (fragmentRef.get() != null) {
            fragmentRef.get().adapter.items.clear();
            fragmentRef.get().adapter.notifyDataSetChanged();
            fragmentRef.get().updateEmptyView();
        }
    }

    @Override
    protected void onProgressUpdate(SeriesRecord... values) {
        addResult(values);
    }

    @Override
    protected void onPostExecute(ArrayList<SeriesRecord> result) {
        onLoadFinished(result);
    }

    /**
     * Runs on the UI thread through onProgressUpdate. Only the first element is used, matching the
     * single-record arrays doInBackground publishes. If the fragment is gone, the record is
     * discarded and is not added to results either.
     */
    protected void addResult(SeriesRecord... value) {
        super.onProgressUpdate(value);
        if (fragmentRef.get() != null && value!=null) {
            final String number = value[0].getNumber();
            if(!isAlreadyAdded(number)) {
                LogHelper.log("CALL_BLOCKER", 1," Adding number  " + number);
                results.add(value[0]);
                fragmentRef.get().adapter.items.add(value[0]);
                // Items are only appended, so the inserted position is the last index.
                fragmentRef.get().adapter.notifyItemInserted(fragmentRef.get().adapter.items.size() - 1);
                fragmentRef.get().updateEmptyView();
            }else{
                LogHelper.log("CALL_BLOCKER", 1," Already added number  " + number);
            }

        }
    }

    /**
     * Rows were inserted as they arrived, so completion only refreshes the empty view and the
     * result list is not read.
     */
    protected void onLoadFinished(ArrayList<SeriesRecord> result) {
        if (fragmentRef.get() != null) {
            fragmentRef.get().updateEmptyView();
        }
    }

    /**
     * Returns true when any stored number contains the suffix PhoneNumbers.getLastSevenDigits
     * gives for the new number, so differently formatted forms of one number that share it count
     * as one. With no stored records the loop does not run and false is returned.
     */
    private boolean isAlreadyAdded(String informationNumber){
        boolean numberAdded = false;
        for(int i=0;i<results.size();i++){
            String number = PhoneNumbers.getLastSevenDigits(informationNumber);
            String indexNumber = results.get(i).getNumber();
            if(indexNumber.contains(number)){
                numberAdded = true;
                break;
            }
        }
        return numberAdded;
    }


}
