/*
 * Hides every contact listed in the static AddContactsFragment.contacts, then opens the vault
 * contact list. For each entry the background loop first publishes the display name, using the
 * phone number when the name is blank, so the dialog shows who is being handled, and then imports
 * that number. The catch sits outside the loop, so a SecurityException stops the remaining
 * imports, but onPostExecute still dismisses the dialog and launches the vault. The static list
 * must be filled before execute() is called.
 */
package com.bratavio.platform.privacyprotection.ui.vault;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.version.CalendarHelper.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.VaultCardHelper;
import com.bratavio.platform.phone.ContactsListItem;
import com.bratavio.platform.privacyprotection.StringRes;
import com.bratavio.platform.privacyprotection.ui.activities.ScrContactVaultBaseActivity;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.sdk.contactsvault.ContactsVaultSdk;

import java.lang.ref.WeakReference;

class AddFromContactsTask extends AsyncTask<Void, String, Void>{
	
	private WeakReference<AddContactsFragment> fragmentRef;

	public AddFromContactsTask(AddContactsFragment fragment) {
		fragmentRef = new WeakReference<AddContactsFragment>(fragment);
	}

	@Override
	protected void onPreExecute() {
		
		if(fragmentRef.get() != null) {
			fragmentRef.get().showProgressDialog();
		}
		
	}

	@Override
	protected Void doInBackground(Void... params) {
		return this.addContactsInBackground(params);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		this.showAddProgress(values);
	}

	@Override
	protected void onPostExecute(Void result) {
		this.openVaultAfterBatchAdd(result);
	}

	protected Void addContactsInBackground(Void... params) {
		try {
			String displayName;
			// The shared static list is read on the worker thread, so it should not be changed
			// while the task is running.
			for(ContactsListItem c : AddContactsFragment.contacts) {
				displayName = c.getDisplayName();
				if(StringUtils.isBlank(displayName)){
					displayName = c.getPhoneNumber();
				}
				// Progress is posted before the import, so the message names the contact being
				// imported, not the one already done.
				this.publishProgress(new String[] {displayName});
				// The phone number is the import key even when a display name was shown.
				ContactsVaultSdk.importContact(c.getPhoneNumber(), true, true, true); // add to Hidden Contacts List
			}
		}catch(SecurityException e) {
			LogHelper.logException("PRIVACY PROTECTION", 5, "FrgPPAddFromContact AddToVaultTask", e);
		}
		return null;
	}

	protected void showAddProgress(String... values) {
		if(fragmentRef.get() != null) {
			fragmentRef.get().progressDialog.setMessage(String.format(ResourceUtils.getString(StringRes.lbl_pp_adding_data_of_selected_contact), values[0]));
		}
	}
	
	/**
	 * The vault is opened the same way as after a single add: clear-top, password flag, and the
	 * intruder bundle only when one is present.
	 */
	protected void openVaultAfterBatchAdd(Void result) {
		if(this.fragmentRef.get() != null) {
			this.fragmentRef.get().dismissProgressDialog();
			try {
				ApplicationManager.getInstance().notifyEvent(39, VaultCardHelper.buildVaultCard(), 98);
			    Intent intent = new Intent(this.fragmentRef.get().getHostActivity(), ScrContactVaultBaseActivity.class);
                intent.putExtra("EXTRA_FRAGMENT_NAME", VaultContactsFragment.class.getName());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
                Bundle bundle = VaultCardHelper.getIntruderBundle2();
                if (bundle != null) {
                    intent.putExtra("EXTRA_INTRUDER_BUNDLE", bundle);
                }
				this.fragmentRef.get().getHostActivity().startActivityForResult(intent, 1);
			} catch (Exception e) {
				LogHelper.logException("PRIVACY PROTECTION", 5, "Exception while finishing AddFromContacts activity", e);
			}
		}
	}
}
