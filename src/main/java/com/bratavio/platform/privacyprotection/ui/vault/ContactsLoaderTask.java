/*
 * Loads the vault's private contacts on a background thread and feeds them one at a time into the
 * fragment's adapter, then sorts the finished list. onPreExecute empties the adapter.
 * doInBackground turns each SDK entry into a local ContactEntry and publishes it. onProgressUpdate
 * appends each entry, and onPostExecute sorts with the fragment's comparator and refreshes the
 * empty view. Every fragment access goes through a weak reference, so once the fragment has been
 * collected the UI steps are skipped.
 */
package com.bratavio.platform.privacyprotection.ui.vault;

import android.os.AsyncTask;
import android.util.Log;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.sdk.contactsvault.ContactsVaultSdk;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The private contacts loader task
 */
class ContactsLoaderTask extends AsyncTask<Void,ContactEntry,Void> {

    /**
     * Held weakly so a running task does not keep the fragment alive; each UI callback checks
     * get() for null before touching it.
     */
    WeakReference<VaultContactsFragment> fragmentRef;

    public ContactsLoaderTask(VaultContactsFragment parent){
        fragmentRef = new WeakReference<>(parent);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(fragmentRef.get() != null){
            // Clearing first means a new load replaces the list instead of appending to items from
            // an earlier run.
            fragmentRef.get().adapter.items.clear();
            fragmentRef.get().adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            ArrayList<com.bratavio.sdk.contactsvault.ContactEntry> contacts = ContactsVaultSdk.getAllPrivateContacts();
            if(contacts != null){
                for (com.bratavio.sdk.contactsvault.ContactEntry contact : contacts){
                    String uid = contact.getUid();
                    String name = contact.getDisplayName();
                    String number = contact.getPhoneNumber();
                    boolean isSavedContact = contact.isContact();
                    String photoPath = contact.getFileName();
                    // The SMS count fills the constructor's sourceType argument and the
                    // unread-call count fills sourceId.
                    int sourceType = ContactsVaultSdk.getSmsCount(uid);
                    int sourceId = ContactsVaultSdk.getUnreadCallCount(uid);
                    ContactEntry contactEntry = new ContactEntry(uid, number, name, photoPath, isSavedContact,sourceType,sourceId);
                    // Each entry crosses to the UI thread on its own, so the list grows while
                    // loading instead of appearing only at the end.
                    publishProgress(contactEntry);
                }
            }
        }
        catch(Exception e) {
            // An exception ends the loop early, but entries already published stay in the list and
            // onPostExecute still runs to sort them.
            LogHelper.logException("PRIVACY PROTECTION", Log.WARN, "FrgPPVaultContacts : PrivateContactsLoaderTask : doInBackground()", e);
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(ContactEntry... values) {
        addContact(values);
    }

    protected void addContact(ContactEntry... values){
        if(fragmentRef.get() != null) {
            // publishProgress is always called with a single entry, so only the first value is
            // read.
            fragmentRef.get().adapter.items.add(values[0]);
            // The entry was appended, so its index is size minus one; after a third item that is
            // index 2.
            fragmentRef.get().adapter.notifyItemInserted(fragmentRef.get().adapter.items.size() - 1);
            fragmentRef.get().updateEmptyView();
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        showContacts(aVoid);
    }

    protected void showContacts(Void result){
        if(fragmentRef.get() != null){
            if(fragmentRef.get().adapter.items != null && fragmentRef.get().adapter.items.size() > 0) {
                // Items are added in SDK order during loading and put into comparator order only
                // once here, at the end.
                Collections.sort(fragmentRef.get().adapter.items, VaultContactsFragment.comparator);
                fragmentRef.get().adapter.notifyDataSetChanged();
            }
            // Runs even when nothing was loaded, so an empty vault still shows the empty view.
            fragmentRef.get().updateEmptyView();
        }
    }
}
