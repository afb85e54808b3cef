/*
 * Hides one contact in the vault on a background thread, then opens the vault contact list.
 * onPreExecute shows a progress dialog and posts the contact's name (or the raw key if the name is
 * blank) so the dialog can name it. doInBackground imports the key, and onPostExecute dismisses
 * the dialog, raises an event and starts the vault screen. Each UI step runs only while the weakly
 * held fragment still exists.
 */
package com.bratavio.platform.privacyprotection.ui.vault;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.contact.ContactManager;
import com.bratavio.lib.version.CalendarHelper.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.VaultCardHelper;
import com.bratavio.platform.privacyprotection.StringRes;
import com.bratavio.platform.privacyprotection.ui.activities.ScrContactVaultBaseActivity;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.sdk.contactsvault.ContactsVaultSdk;

import java.lang.ref.WeakReference;

class AddContactToVaultTask extends AsyncTask<Void, String, Void>{
	
	/**
	 * The weak reference lets the fragment be collected if the task outlives it, so every use
	 * checks get() for null first.
	 */
	WeakReference<AddContactToVaultFragment> fragmentRef;
	private String contactKey;

	public AddContactToVaultTask(AddContactToVaultFragment fragment,String contactKey) {
		fragmentRef = new WeakReference<AddContactToVaultFragment>(fragment);
		this.contactKey = contactKey;
	}

	@Override
	protected void onPreExecute() {
		if(fragmentRef.get() != null) {
			fragmentRef.get().showProgressDialog();
		}
			// The key is passed to a lookup by number, so it is a phone number; when no name is
			// found, the dialog shows the number itself.
			String tmpdisplayName = ContactManager.getDisplayNameByNumber(ApplicationManager.getInstance().getContext(), contactKey);
			if (StringUtils.isBlank(tmpdisplayName)) {
				this.publishProgress(new String[] {contactKey});
			}else {
				this.publishProgress(new String[] {tmpdisplayName});
			}
	}

	@Override
	protected Void doInBackground(Void... params) {
		return this.addContactInBackground(params);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		this.showProgressMessage(values);
	}

	@Override
	protected void onPostExecute(Void result) {
		this.openVaultAfterAdd(result);
	}

	protected Void addContactInBackground(Void... params) {
		try {
				// A SecurityException is logged and swallowed, and null is returned either way, so
				// onPostExecute still opens the vault after a refused import.
				ContactsVaultSdk.importContact(this.contactKey, true, true, true); // add to Hidden Contacts List

            }catch (SecurityException e) {
    			LogHelper.logException("PRIVACY PROTECTION", 5, "FrgPPAddContactToVault AddContactToVaultTask", e);
            }
		return null;
	}

	protected void showProgressMessage(String... values) {
		if(fragmentRef.get() != null) {
			// values[0] fills the format placeholder, so a name like "Ann" appears inside the
			// localized "adding data" message.
			fragmentRef.get().progressDialog.setMessageText(String.format(ResourceUtils.getString(StringRes.lbl_pp_adding_data_of_selected_contact), values[0]));
		}
	}
	
	protected void openVaultAfterAdd(Void result) {
		if(this.fragmentRef.get() != null) {
			this.fragmentRef.get().dismissProgressDialog();
			try {
				ApplicationManager.getInstance().notifyEvent(39, VaultCardHelper.buildVaultCard(), 98);
				Intent intent = new Intent(this.fragmentRef.get().getHostActivity(), ScrContactVaultBaseActivity.class);
				intent.putExtra("EXTRA_FRAGMENT_NAME", VaultContactsFragment.class.getName());
				// CLEAR_TOP brings back an existing ScrContactVaultBaseActivity and clears
				// whatever sits above it, rather than stacking a new copy.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
                // The intruder bundle is attached only when one exists, so the receiver must allow
                // the extra to be missing.
                Bundle bundle = VaultCardHelper.getIntruderBundle2();
                if (bundle != null) {
                    intent.putExtra("EXTRA_INTRUDER_BUNDLE", bundle);
                }
				// The host activity is used so that the result for request code 1 comes back to
				// the activity, not to the fragment.
				this.fragmentRef.get().getHostActivity().startActivityForResult(intent, 1);
			} catch (Exception e) {
				LogHelper.logException("PRIVACY PROTECTION", 5, "Exception while finishing AddContactsToVault activity", e);
			}
		}
	}
}
