/*
 * Builds the call-blocker list for a fragment in the background and streams each row to it as soon
 * as the row is ready. loadCallList first walks the SDK's log entries, resolving each number to a
 * contact and publishing one row per contact or per bare number with its active flag set from the
 * SDK's call and SMS history checks. It then walks the blocked-numbers list and publishes rows
 * only for values the fragment has not already logged. addProgressEntry appends each published row
 * to the fragment's adapter on the UI thread, and refreshFragment runs once at the end to update
 * the empty view and maybe open the add screen.
 */
package com.bratavio.platform.callblockui.ui.blocklist;

import android.os.AsyncTask;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.contact.ContactManager;
import com.bratavio.lib.util.text.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.sdk.callblock.CallBlockerSdk;
import com.bratavio.sdk.blocker.model.BlockedSeries;
import com.bratavio.sdk.blocker.model.BlockerSettings;
import com.bratavio.sdk.blocker.model.ListItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Runs loadCallList off the UI thread, while addProgressEntry and refreshFragment run on the UI
 * thread through AsyncTask's onProgressUpdate and onPostExecute callbacks.
 */
class BlockCallListLoaderTask extends AsyncTask<Void, BlockerSettings, ArrayList<BlockerSettings>>
{
    /**
     * Held weakly so the running task does not keep a closed fragment alive; every UI step checks
     * that it is still present.
     */
    WeakReference<NationalCallListFragment> fragmentRef;
    ArrayList<BlockerSettings> results = new ArrayList<>();
    @Override
    protected ArrayList<BlockerSettings> doInBackground(Void... ignored)
    {
        return loadCallList(ignored);
    }

    @Override
    protected void onPostExecute(ArrayList<BlockerSettings> records)
    {
        refreshFragment(records);

    }

    @Override
    protected void onProgressUpdate(BlockerSettings... item)
    {
        addProgressEntry(item);

    }

    public BlockCallListLoaderTask(NationalCallListFragment fragment)
    {
        super();
        fragmentRef = new WeakReference<NationalCallListFragment>(fragment);
    }

    /**
     * Each row is handed to the UI through publishProgress as it is built. A SecurityException
     * from a contact lookup stops the load early and returns results, leaving rows that were
     * already published in place.
     */
    protected ArrayList<BlockerSettings> loadCallList(Void... ignored)
    {
        LogHelper.log("CALL_BLOCKER", 3, "BlockCallListLoaderTask : doinbackground entrs");
        ArrayList<BlockerSettings> entries = CallBlockerSdk.getLogEntries();
        // Main loop
        if (entries != null) {
            ArrayList<String> contactList = new ArrayList<>();
            int size = entries.size();
            for (int i = 0; i < size; i++) {
                boolean iscallread;
                boolean ismsread;
                BlockerSettings entry = entries.get(i);
                // The entry's title is the phone number that is looked up and checked.
                String order = entry.getTitle();
                // Look up the contact that owns this number
                String contactUid = null;
                if (order != null) {
                    try {
                        contactUid = ContactManager.getLookupKeyByNumber(ApplicationManager.getAppContext(), order);
                    } catch (SecurityException e) {
                        LogHelper.logException("CALL_BLOCKER", 5, "Error : ", e);
                        return results;
                    }
                    if (contactUid != null) {
                        // Stores the contact lookup key in the entry's summary field.
                        entry.setSummary(contactUid);
                    }
                }
                LogHelper.log("CALL_BLOCKER", 3, "call list with order timestamp " + order);
                // If a contact is found, check its blocking state once
                if (!StringUtils.isBlank(contactUid)) {
                    // Skip contacts that were already handled
                    if (!contactList.contains(contactUid)) {
                        // get all the number of that contact and check blocking state
                        String[] phoneNumbers = null;
                        try {
                            phoneNumbers = ContactManager.getPhoneNumbers(ApplicationManager.getAppContext(), contactUid);
                        } catch (SecurityException e) {
                            // ignore
                        }
                        // Starts true and is ANDed over every number of the contact. For example,
                        // with numbers A (call true, SMS true) and B (call true, SMS false), the
                        // flag stays true after A, turns false at B and the loop breaks. If the
                        // number lookup failed or returned null, the flag stays true.
                        boolean isUidRead = true;
                        if (phoneNumbers != null) {
                            for (String phoneName : phoneNumbers) {
                                iscallread = CallBlockerSdk.isCallHistoryRead(phoneName);
                                ismsread = CallBlockerSdk.isSmsHistoryRead(phoneName);
                                isUidRead = isUidRead && iscallread && ismsread;
                                LogHelper.log("CALL_BLOCKER", 1, "***********phone name2  :  : " + phoneName + " : iscallread :" + iscallread + " ismsread :" + ismsread + " : " + isUidRead);
                                if (!isUidRead) {
                                    break;
                                }
                            }
                        }
                        entry.setActive(isUidRead);
                        publishProgress(entry);
                        contactList.add(contactUid);
                    }
                } else {
                    // No contact: check the blocking state of the number itself
                    String phoneName2 = order;
                    iscallread = CallBlockerSdk.isCallHistoryRead(phoneName2);
                    ismsread = CallBlockerSdk.isSmsHistoryRead(phoneName2);
                    // A number is active only when it passes both isCallHistoryRead and
                    // isSmsHistoryRead.
                    boolean isNumberRead = (iscallread && ismsread);
                    LogHelper.log("CALL_BLOCKER", 1, "***********phone name1  :  : " + phoneName2 + " : iscallread :" + iscallread + " ismsread :" + ismsread + " : " + isNumberRead);
                    entry.setActive(isNumberRead);
                    publishProgress(entry);

                }
            }
        }
            // For entries without timestamp (recently added in blocked numbers list)
            ArrayList<ListItem> listItems = CallBlockerSdk.getBlockedNumbers();
            if (listItems != null) {
                int size = listItems.size();
                for (int i = 0; i < size; i++) {
                    ListItem entry = listItems.get(i);
                    String contactUid = entry.getValue();
                    LogHelper.log("CALL_BLOCKER", 3, "call list without timestamp contactUid=" + contactUid + ":" + size);
                    // Check if this item has already been loaded in main loop above
                    NationalCallListFragment fragment = fragmentRef.get();
                    // If the fragment is gone, isNumberLogged cannot be asked, so the item is
                    // skipped.
                    if (fragment != null) {
                        if (!fragment.isNumberLogged(contactUid)) {
                            // If not, fetch the contact's numbers and add it
                            BlockerSettings newLogEntry = new BlockerSettings();
                            boolean hasNumbers;
                            String[] phoneNumbers = null;
                            try {
                                hasNumbers = ContactManager.hasPhoneNumbers(ApplicationManager.getAppContext(), contactUid);
                                // The numbers are fetched only when the contact reports having
                                // some.
                                if (hasNumbers) {
                                    phoneNumbers = ContactManager.getPhoneNumbers(ApplicationManager.getAppContext(), contactUid);
                                }
                            } catch (SecurityException e) {
                                // ignore
                                return results;
                            }
                            // When a contact has numbers but none come back, the row is still
                            // published, with no title set.
                            if (hasNumbers) {
                                if (phoneNumbers != null && phoneNumbers.length > 0) {
                                    LogHelper.log("CALL_BLOCKER", 3, "call list without timestamp contactUid : set number ");
                                    // Show the first phone number of the contact
                                    newLogEntry.setTitle(phoneNumbers[0]);
                                }
                            } else {
                                if (entry instanceof BlockedSeries) {
                                    LogHelper.log("CALL_BLOCKER", 1, "cleanupBlackList entry :........." + contactUid);
                                    // A BlockedSeries whose value has no contact numbers is passed
                                    // to removeFromBlackList and gets no row.
                                    CallBlockerSdk.removeFromBlackList(new String[]{entry.getValue()});

                                    // Skips the timeout and publishProgress steps, so the removed
                                    // series is not added as a row.
                                    continue;
                                } else {
                                    // Else load as unknown contact with only number displayed
                                    newLogEntry.setTitle(contactUid);
                                }
                            }

                            // Entries without a log timestamp get 0
                            newLogEntry.setTimeout(0L);
                            publishProgress(newLogEntry);
                        }
                    }
               }
         }
        return results;
    }

    /**
     * publishProgress is always called with a single entry here, so only item[0] is read. The row
     * is appended at the end of the adapter's list, and notifyItemInserted gets that last index,
     * size minus one.
     */
    protected void addProgressEntry(BlockerSettings... item) {
        super.onProgressUpdate(item);

        if (fragmentRef ==null || fragmentRef.get() == null||item==null )
        {
            return;
        }
        // Read from the fragment on each use, so if the fragment is collected between the null
        // check and these lines, get() returns null.
        fragmentRef.get().adapter.items.add(item[0]);
        fragmentRef.get().adapter.notifyItemInserted(fragmentRef.get().adapter.items.size() - 1);
        fragmentRef.get().updateEmptyView();
    }

    /**
     * Runs once after loading. The rows already came in through addProgressEntry, so fetchedList
     * is not read. This step only refreshes the empty view and lets the fragment open the add
     * screen when the list ended up empty.
     */
    protected void refreshFragment (ArrayList<BlockerSettings> fetchedList)
    {
        if (fragmentRef ==null || fragmentRef.get() == null)
        {
            return;
        }
        fragmentRef.get().updateEmptyView();
        fragmentRef.get().launchAddScreenIfEmpty();
    }
}
