/*
 * Loads the blocked call or SMS history for one contact or number on a background thread and
 * streams each entry into the details fragment's adapter as it is built. loadCallDetails expects
 * exactly two strings, a phone number and a contact uid, and builds one map per history entry with
 * TIMESTAMP, PHONE_NUMBER, MESSAGE, TYPE and ISREAD keys. Each map is published as progress, so
 * addCallDetailItem runs on the UI thread, appends it to the adapter and notifies the insertion
 * before the whole list returns. Which history is read depends on the fragment's static callType,
 * read during the load.
 */
package com.bratavio.platform.callblockui.ui.blocklist;

import android.os.AsyncTask;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.contact.ContactManager;
import com.bratavio.lib.util.text.TextHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.sdk.callblock.CallBlockerSdk;
import com.bratavio.sdk.blocker.model.TimedNumber;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class CallDetailLoaderTask extends AsyncTask<String, HashMap<String, Object>, List<HashMap<String, Object>>> {
    /**
     * Held weakly so a pending task does not keep a closed fragment alive; each UI update checks
     * get() for null and is skipped once the fragment is gone.
     */
    WeakReference<BlockedCallDetailsFragment> fragmentRef;

    @Override
    protected List<HashMap<String, Object>> doInBackground(String... parametrs) {
        return loadCallDetails(parametrs);
    }

    @Override
    protected void onPostExecute(List<HashMap<String, Object>> list) {
        onDetailsLoaded(list);
    }

    @Override
    protected void onProgressUpdate(HashMap<String, Object>... items) {
        addCallDetailItem(items);
    }

    public CallDetailLoaderTask(BlockedCallDetailsFragment fragment) {
        this.fragmentRef = new WeakReference<>(fragment);
    }

    protected List<HashMap<String, Object>> loadCallDetails(String... parametrs) {
        // Any other argument count, including none or a null array, logs and returns null, and
        // onPostExecute then receives that null.
        if (parametrs != null && parametrs.length == 2) {
            String contPhoneNumber = parametrs[0];
            String contUid = parametrs[1];
            LogHelper.log("CALL_BLOCKER", 1, "call details : number :" + contPhoneNumber + " : contact uid :" + contUid);
            // True for every callType except 1; the same flag goes to both history lookups below.
            boolean isSMSInbox = BlockedCallDetailsFragment.callType != 1;
            // Capacity 2 is only the starting size; the list grows with the history.
            List<HashMap<String, Object>> callDetailItems = new ArrayList<>(2);
            // Load by contact uid when one is given, otherwise by phone number
            if (!TextHelper.isEmpty(contUid)) {
                LogHelper.log("CALL_BLOCKER", 1, "CallDetailListLoaderTask : doinbackground : " + BlockedCallDetailsFragment.callType + " parameter 2 :" + parametrs[1]);
                List<TimedNumber> smsTimes;
                try {
                    smsTimes = CallBlockerSdk.getCallHistory(isSMSInbox, parametrs[1]);
                } catch (SecurityException se) {
                    LogHelper.logException("CALL_BLOCKER", 5, "error :", se);
                    // A permission failure here returns an empty list, so nothing is published and
                    // no number is marked read.
                    return callDetailItems;
                }
                if (smsTimes != null && smsTimes.size() > 0) {
                    for (TimedNumber timedNumber : smsTimes) {
                        HashMap<String, Object> callDetailItem = new HashMap<>(2);
                        callDetailItem.put("TIMESTAMP", timedNumber.getTimestamp());
                        callDetailItem.put("PHONE_NUMBER", timedNumber.getNumber());
                        String messageBody = CallBlockerSdk.getMessageBody(timedNumber.getNumber(), timedNumber.getTimestamp());
                        // A null or empty message body falls back to showing the number with
                        // type "Call". Otherwise the message body is shown with an empty type.
                        if (messageBody == null || messageBody.equals("")) {
                            callDetailItem.put("MESSAGE", timedNumber.getNumber());
                            callDetailItem.put("TYPE", "Call");
                        } else {
                            callDetailItem.put("MESSAGE", messageBody);
                            callDetailItem.put("TYPE", "");
                        }
                        callDetailItem.put("ISREAD", true);
                        callDetailItems.add(callDetailItem);
                        // Published as soon as it is built so rows appear one by one; the same map
                        // also stays in the returned list.
                        publishProgress(new HashMap[]{callDetailItem});
                    }
                }
                String[] phNum;
                try {
                    phNum = ContactManager.getPhoneNumbers(ApplicationManager.getAppContext(), contUid);
                } catch (SecurityException se) {
                    LogHelper.logException("CALL_BLOCKER", 5, "error :", se);
                    // Returns the items already published, skipping the per-number read marking.
                    return callDetailItems;
                }
                // Marks history read for every number stored on the contact, not only the numbers
                // that appeared in the history above; a null array skips all marking.
                if (phNum != null) {
                    int length = phNum.length;
                    int i = 0;
                    while (i < length) {
                        CallBlockerSdk.markHistoryRead(phNum[i]);
                        i++;
                    }
                }
            } else {
                LogHelper.log("CALL_BLOCKER", 1, "CallDetailListLoaderTask : doinbackground : " + BlockedCallDetailsFragment.callType + " parameter 1 :" + parametrs[0]);
                long[] callTimes = null;
                try {
                    callTimes = CallBlockerSdk.getCallTimes(isSMSInbox, parametrs[0]);
                } catch (SecurityException se) {
                    // On failure callTimes stays null, so no items are produced, but the history
                    // is still marked read below.
                    LogHelper.logException("CALL_BLOCKER", 5, "error :", se);
                }
                if (callTimes != null && callTimes.length > 0) {
                    for (int i = 0; i < callTimes.length; i++) {
                        HashMap<String, Object> callDetailItem = new HashMap<>(2);
                        callDetailItem.put("TIMESTAMP", callTimes[i]);
                        // Only times come back in this branch, so every entry carries the number
                        // that was passed in.
                        callDetailItem.put("PHONE_NUMBER", parametrs[0]);
                        String messageBody = CallBlockerSdk.getMessageBody(parametrs[0], callTimes[i]);
                        if (messageBody == null || messageBody.equals("")) {
                            callDetailItem.put("MESSAGE", parametrs[0]);
                            callDetailItem.put("TYPE", "Call");
                        } else {
                            callDetailItem.put("MESSAGE", messageBody);
                            callDetailItem.put("TYPE", "");
                        }
                        callDetailItem.put("ISREAD", true);
                        callDetailItems.add(callDetailItem);
                        publishProgress(new HashMap[]{callDetailItem});
                    }
                }
                // Runs whether or not any times were found.
                CallBlockerSdk.markHistoryRead(parametrs[0]);
            }
            return callDetailItems;
        }
        LogHelper.log("CALL_BLOCKER", 1, "not valid parametrs passed .....");
        return null;
    }

    protected void addCallDetailItem(HashMap<String, Object>... item) {
        super.onProgressUpdate(item);
        // Only item[0] is used because each publishProgress call above passes a single map. The
        // new row's position is the list size minus one, so after the third add it is 2.
        if (this.fragmentRef.get() != null && item != null) {
            this.fragmentRef.get().adapter.items.add(item[0]);
            this.fragmentRef.get().adapter.notifyItemInserted(this.fragmentRef.get().adapter.items.size() - 1);
        }
    }

    protected void onDetailsLoaded(List<HashMap<String, Object>> list) {
    }
}
