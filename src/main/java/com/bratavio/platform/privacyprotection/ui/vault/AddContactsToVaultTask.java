/*
 * Imports each contact in the fragment's static selection list into the contacts vault on a
 * background thread, while a progress dialog names the contact being processed. onPreExecute opens
 * the dialog on the fragment. doInBackground walks AddFromLogsFragment.contacts and publishes one
 * progress value per item. onPostExecute closes the dialog, posts a vault card event and opens the
 * vault contacts screen. The fragment is held weakly, so each UI step is skipped once the fragment
 * has been collected.
 */
package com.bratavio.platform.privacyprotection.ui.vault;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.util.text.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.VaultCardHelper;
import com.bratavio.platform.privacyprotection.StringRes;
import com.bratavio.platform.privacyprotection.ui.activities.ScrContactVaultBaseActivity;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.sdk.contactsvault.ContactsVaultSdk;

import java.lang.ref.WeakReference;

/**
 * add selected contact in vault
 *
 */
class AddContactsToVaultTask extends AsyncTask<Void, String, Void> {

	/**
	 * Weak, so a running task does not keep the fragment alive; every callback re-checks get() for
	 * null before touching it.
	 */
	WeakReference<AddFromLogsFragment> fragmentRef;

	public AddContactsToVaultTask(AddFromLogsFragment fragment) {
		super();
		this.fragmentRef = new WeakReference<>(fragment);
	}

	@Override
	protected void onPreExecute() {
		if (fragmentRef.get() != null)
			fragmentRef.get().showProgressDialog();
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			// Iterates the shared static list; a SecurityException from any import ends the whole
			// loop, so the remaining contacts are skipped and only a warning is logged.
			for (SmsLogItem presenter : AddFromLogsFragment.contacts) {
				// The progress label is the number when it is not blank, else the name; e.g. an
				// item with a blank number and name "Ann" shows "Ann".
				String contactName = presenter.getNumber();
				if (StringUtils.isBlank(contactName))
					contactName = presenter.getName();
				publishProgress(contactName);
				ContactsVaultSdk.importContact(presenter.getName(), true, true, true);
			}
		} catch (SecurityException ex) {
			LogHelper.logException("PRIVACY PROTECTION", Log.WARN, "FrgPPAddFromLogs AddContactToVaultTask", ex);
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(String... values) {
		// values[0] fills the placeholder of the localized "adding data" format string on the
		// dialog created in showProgressDialog.
		if (fragmentRef.get() != null)
			fragmentRef.get().progressDialog.setMessageText(String.format(ResourceUtils
					.getString(StringRes.lbl_pp_adding_data_of_selected_contact), values[0]));
	}

	@Override
	protected void onPostExecute(Void result) {
		if (fragmentRef.get() != null) {
			fragmentRef.get().dismissProgressDialog();
			try {
				// Any exception from the event, the intent building or the launch is caught below
				// and only logged.
				ApplicationManager.getInstance().notifyEvent(39, VaultCardHelper.buildVaultCard(), 98);
				// After adding all the contacts, open VaultContactsFragment
				Intent intent = new Intent(fragmentRef.get().getActivity(), ScrContactVaultBaseActivity.class);
				intent.putExtra("EXTRA_FRAGMENT_NAME", VaultContactsFragment.class.getName());
				// CLEAR_TOP brings back an existing vault activity in the task and closes the
				// screens above it, instead of stacking a new copy.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
				// The intruder bundle is attached only when the helper returns one.
				Bundle intruderBundle = VaultCardHelper.getIntruderBundle2();
				if (intruderBundle != null)
					intent.putExtra("EXTRA_INTRUDER_BUNDLE", intruderBundle);
				fragmentRef.get().getActivity().startActivityForResult(intent, 1);
			} catch (Exception e) {
				LogHelper.logException("PRIVACY PROTECTION", Log.WARN, "Exception while finishing AddFromLogs activity", e);
			}
		}
	}

}
