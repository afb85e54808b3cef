package com.bratavio.platform.privacyprotection.ui.vault;

import android.content.Intent;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.util.Log;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.PhoneNumbers;
import com.bratavio.lib.util.text.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.VaultCardHelper;
import com.bratavio.platform.privacyprotection.StringRes;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.sdk.contactsvault.ContactsVaultSdk;

import java.lang.ref.WeakReference;

/**
 * Class Name  :RestoreVaultContactTask
 * Description : Restores a vault contact or deletes it from the vault, showing progress on the owning fragment
 */
class RestoreVaultContactTask extends
        AsyncTask<Void, String, Void> {

    /**
     * A weak reference lets the fragment be collected while the task runs; every callback skips
     * its UI work if the fragment is gone.
     */
    private WeakReference<VaultContactsFragment> fragmentRef;
    //object of ContactEntry for getting entry value
    private ContactEntry entry;
    private boolean restore;

    /**
     * Constructor Name : RestoreVaultContactTask
     * Description      : call constructor of RestoreVaultContactTask()
     */
    public RestoreVaultContactTask(final VaultContactsFragment fragment,
            final ContactEntry entry, final boolean restore) {
        super();
        this.fragmentRef = new WeakReference<VaultContactsFragment>(fragment);
        this.entry = entry;
        this.restore = restore;
    }

    /**
     * Method name : onPreExecute
     * Description : it called before execution of start task
     * Parameters  : none
     */
    @Override
    protected void onPreExecute() {
        // If the fragment is already gone, no dialog is shown and no progress message is
        // published.
        if (fragmentRef.get() != null) {
            fragmentRef.get().showProgressDialog();
            String key = entry.getNumber();
            // if blank, fall back to the photo key (used for unknown number entries)
            if (StringUtils.isBlank(key)) {
                key = entry.getPhotoKey();
            }
            //update the progress dialog message
            publishProgress(restore ?
                    String.format(
                            ResourceUtils.getString(
                                    StringRes.lbl_restoring_data_of), key) :
                    String.format(
                            ResourceUtils.getString(
                                    StringRes.lbl_deleting_data_of), key));
        }
    }

    /**
     * Method name : doInBackground
     * Description : restores or deletes the contact in the vault
     *               Parameters : params
     */
    @Override
    protected Void doInBackground(final Void... params) {
        try {
            //Check Restore is false or true for deleting and restoring vault entries.
            if (restore) {
                // The entry name identifies the vault contact for both restore and delete.
                ContactsVaultSdk.restoreContact(entry.getName(), true, true, true);
            } else {
                ContactsVaultSdk.restoreContact(entry.getName());
            }
        } catch (SecurityException e) {
            LogHelper.logException("PRIVACY PROTECTION",
                    Log.WARN, "FrgPPVaultContacts RestoreVaultContactTask", e);
        }

        return null;
    }

    /**
     * Method name : onProgressUpdate
     * Description : shows the progress message in the fragment's dialog
     * Parameters : progress
     */
    @Override
    protected void onProgressUpdate(final String... progress) {
        if (fragmentRef.get() != null) {
            // Only the first message is used.
            fragmentRef.get().progressDialog.setMessageText(progress[0]);
        }
    }

    /**
     * Method name : onPostExecute
     * Description : this method runs on the UI thread, after the background computation is finished
     * Parameters : result
     */
    @Override
    protected void onPostExecute(final Void result) {

        // The model is updated before the dialog is removed, the selection cleared and the empty
        // view rechecked.
        if (fragmentRef.get() != null) {
            // Update entry in underlying data model
            fragmentRef.get().onContactUpdated(entry);

            // Remove progress dialog
            fragmentRef.get().removeProgressDialog();

            // Exit Selection mode
            fragmentRef.get().exitSelectionMode();

            //check for empty view and set its visibility
            fragmentRef.get().updateEmptyView();

            //update vault card
            ApplicationManager.getInstance().notifyEvent(
                    39, VaultCardHelper.buildVaultCard()
                    , 98);
            //an unknown number was restored: offer to add it as a contact
            if (restore && StringUtils.isBlank(entry.date)
                    && PhoneNumbers.isNumeric(entry.getPhotoKey())) {
                LogHelper.log("PRIVACY PROTECTION", Log.DEBUG, "FrgPPVaultContacts : RestoreVaultContactTask: unknown number restored so start add intent");
                // startActivity throws if no app handles the insert intent; this is logged and the
                // restore stands.
                try {
                    final Intent i = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                    i.putExtra(ContactsContract.Intents.Insert.PHONE, entry.getPhotoKey());
                    fragmentRef.get().startActivity(i);
                } catch (Exception e) {
                    LogHelper.logException("PRIVACY PROTECTION",
                            Log.WARN, "FrgPPVaultContacts : RestoreVaultContactTask", e);
                }
            }
        }
    }


}
