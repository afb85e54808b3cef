/*
 * Reads the device call log in the background, newest first, and offers each number that is
 * neither in the vault nor blocked as an SmsLogItem with its contact lookup key and display name.
 * Each item goes through publishProgress to the UI thread, where the fragment's adapter appends it
 * unless a contact with that name is already listed. The empty view is refreshed after each item,
 * on cancellation and on completion. The fragment is held weakly, and every callback checks it
 * still exists before touching it.
 */
package com.bratavio.platform.privacyprotection.ui.vault;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.call.CallLogs;
import com.bratavio.lib.system.telephony.contact.ContactManager;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.CallBlockUtil;
import com.bratavio.sdk.contactsvault.ContactsVaultSdk;

import java.lang.ref.WeakReference;

class CallLogLoaderTask extends AsyncTask<Void, SmsLogItem, Void> {
    WeakReference<AddFromLogsFragment> fragmentRef;

    public CallLogLoaderTask(AddFromLogsFragment fragment) {
        this.fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    protected Void doInBackground(Void... params) {
        Cursor callLogs = null;
        try {
            Context context = ApplicationManager.getInstance().getContext();
            // Sorting by "date DESC" means the first item kept for a given name comes from its
            // most recent call.
            callLogs = CallLogs.queryCalls(context, null, null, null, "date DESC");
            // A null cursor ends the work early, and onPostExecute still refreshes the empty view.
            if (callLogs == null) {
                return null;
            }
            while (callLogs.moveToNext()) {
                String sender = callLogs.getString(callLogs.getColumnIndex("number"));
                long date = callLogs.getLong(callLogs.getColumnIndex("date"));
                boolean bIsNumberInVault = false;
                // A failed vault lookup counts as not in the vault, so the number is still offered
                // unless it is blocked.
                try {
                    bIsNumberInVault = ContactsVaultSdk.isNumberPrivate(sender);
                } catch (Exception e) {
                }
                boolean bIsNumberBlocked = CallBlockUtil.isNumberBlocked(sender);
                // Numbers already in the vault or blocked are not offered
                if (!bIsNumberInVault && !bIsNumberBlocked) {
                    String contactId = ContactManager.getLookupKeyByNumber(context, sender);
                    String name = "";
                    // A number with no matching contact gets an empty id and an empty name.
                    if (contactId == null) {
                        contactId = "";
                    } else {
                        name = ContactManager.getDisplayName(context, contactId);
                    }
                    publishProgress(new SmsLogItem[]{new SmsLogItem(contactId, name, sender, date, false)});
                }
            }
        } catch (Exception ex) {
            LogHelper.log("PRIVACY PROTECTION", 5, "FrgPPAddFromLogs : LogsLoaderTask: Exception : ", ex);
        } finally {
            if (callLogs != null) {
                callLogs.close();
            }
        }
        return null;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (this.fragmentRef.get() != null) {
            this.fragmentRef.get().updateEmptyView();
        }
    }

    @Override
    protected void onProgressUpdate(SmsLogItem... contact) {
        super.onProgressUpdate(contact);
        if (this.fragmentRef.get() != null && contact != null) {
            // Only the first element is used, since doInBackground always publishes exactly one
            // item.
            if (!this.fragmentRef.get().containsContact(contact[0].getName())) {
                this.fragmentRef.get().adapter.entries.add(contact[0]);
                this.fragmentRef.get().adapter.notifyItemInserted(this.fragmentRef.get().adapter.entries.size() - 1);
            }
            this.fragmentRef.get().updateEmptyView();
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (this.fragmentRef.get() != null) {
            this.fragmentRef.get().updateEmptyView();
        }
    }
}
