/*
 * Asks the vault SDK to delete the call logs for the fragment's vaultUid on a background thread.
 * Back on the UI thread, it empties the adapter's list and updates the empty state, but only when
 * the returned count is positive.
 */
package com.bratavio.platform.privacyprotection.ui.vault;

import android.os.AsyncTask;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.sdk.contactsvault.ContactsVaultSdk;

class ClearLogsTask extends AsyncTask<Void, Void, Long> {
    final PrivateCallLogsFragment fragment;

    ClearLogsTask(PrivateCallLogsFragment privateCallLogsFragment) {
        this.fragment = privateCallLogsFragment;
    }

    @Override
    protected Long doInBackground(Void... params) {
        try {
            return Long.valueOf((long) ContactsVaultSdk.deleteCallLogs(this.fragment.vaultUid));
        } catch (Exception exp) {
            LogHelper.logException("PRIVACY PROTECTION", 5, "FrgPPrivateCallLogs ClearAllLogsTask", exp);
            // Any exception maps to -1, which, like a count of 0, fails the positive check in
            // onPostExecute, so the list is left untouched.
            return Long.valueOf(-1);
        }
    }

    @Override
    protected void onPostExecute(Long result) {
        if (result.longValue() > 0) {
            if (this.fragment.adapter.callLogs != null) {
                this.fragment.adapter.callLogs.clear();
                this.fragment.adapter.notifyDataSetChanged();
            }
            this.fragment.updateEmptyState();
        }
    }
}
