/*
 * Deletes the SMS conversation for the fragment's uid in the background. When at least one message
 * was removed, it empties the adapter and refreshes the empty view.
 */
package com.bratavio.platform.privacyprotection.ui.vault;

import android.os.AsyncTask;
import android.util.Log;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.sdk.contactsvault.ContactsVaultSdk;

class ClearSmsLogsTask
        extends AsyncTask<Void, Void, Integer> {

    final PrivateSmsLogsFragment outerFragment;

    ClearSmsLogsTask(PrivateSmsLogsFragment pPrivateSmsLogsFragment) {
        outerFragment = pPrivateSmsLogsFragment;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        try {
            int noDeleted = ContactsVaultSdk.deleteConversation(outerFragment.uid);
            return noDeleted;
        } catch (SecurityException e) {
            LogHelper.logException("PRIVACY PROTECTION", Log.WARN, "FrgPPrivateSmsLogs ClearAllSmsLogsTask", e);
            // The value -1 marks a SecurityException. Like a count of zero, it fails the result >
            // 0 check, so the list is left as shown.
            return -1;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (result > 0 && null != outerFragment.adapter) {
            outerFragment.adapter.items.clear();
            outerFragment.adapter.notifyDataSetChanged();
            outerFragment.updateEmptyView();
        }
    }
}
