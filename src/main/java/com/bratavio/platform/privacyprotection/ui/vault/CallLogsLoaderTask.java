/*
 * Reloads the private call log list for a vault. onPreExecute empties the adapter on the UI
 * thread, doInBackground fetches the entries for the fragment's vaultUid from the vault SDK, and
 * onPostExecute appends them and refreshes the empty state. The fragment is held weakly, so the UI
 * callbacks do nothing once it has been collected.
 */
package com.bratavio.platform.privacyprotection.ui.vault;

import android.os.AsyncTask;
import android.util.Log;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.sdk.contactsvault.CallLogEntry;
import com.bratavio.sdk.contactsvault.ContactsVaultSdk;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

class CallLogsLoaderTask extends AsyncTask<Void, Void, ArrayList<CallLogEntry>> {

    WeakReference<PrivateCallLogsFragment> fragmentRef;

    public CallLogsLoaderTask(PrivateCallLogsFragment fragment) {
        this.fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (fragmentRef.get() != null) {
            fragmentRef.get().adapter.callLogs.clear();
            fragmentRef.get().adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected ArrayList<CallLogEntry> doInBackground(Void... params) {
        ArrayList<CallLogEntry> callLogs = null;
        // Any exception is logged and yields null, which onPostExecute treats like an empty
        // result.
        try {
            callLogs = ContactsVaultSdk.getPrivateCallDetails(fragmentRef.get().vaultUid);
        } catch (Exception e) {
            LogHelper.logException("PRIVACY PROTECTION", Log.WARN, "FrgPPrivateCallLogs PrivateCallLogsLoaderTask", e);
        }
        return callLogs;
    }

    @Override
    protected void onPostExecute(ArrayList<CallLogEntry> callLogs) {
        if (fragmentRef.get() != null) {

            if (null != callLogs && callLogs.size() > 0) {
                fragmentRef.get().adapter.callLogs.addAll(callLogs);
                fragmentRef.get().adapter.notifyDataSetChanged();
            }
            // This runs even when nothing was loaded, so the empty view reflects the list cleared
            // in onPreExecute.
            fragmentRef.get().updateEmptyState();
        }
    }
}
