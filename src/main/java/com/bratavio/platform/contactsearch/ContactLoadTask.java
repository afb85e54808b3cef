/*
 * Reads the fragment's search text, builds a contacts query that may skip the lookup keys in the
 * fragment's static preselected list, and walks the cursor on a background thread. It publishes
 * each contact that has a phone number one at a time to the UI thread. There each contact becomes
 * a ContactItem parent with one ContactSettingItem child per number, pre-selected when a match is
 * found in the fragment's static selectedEntries, and is handed to the fragment. Cancellation,
 * each published contact and completion all refresh the fragment's empty view.
 */
package com.bratavio.platform.contactsearch;

import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.contact.ContactManager;
import com.bratavio.lib.system.telephony.contact.IContact;
import com.bratavio.lib.system.telephony.contact.IPhoneNumber;
import com.bratavio.lib.system.telephony.contact.QhContact;
import com.bratavio.lib.system.telephony.contact.QhPhoneNumber;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.settings.ContactItem;
import com.bratavio.platform.settings.ContactSettingItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Loads Contact Data in async task and post to UI to populate list
 */
class ContactLoadTask extends AsyncTask<Void, IContact, Void> {

	/**
	 * Held weakly so a running task does not keep a closed fragment in memory; each UI callback
	 * checks get() before using it.
	 */
	final WeakReference<AddFromContactsFragment> fragmentRef;

	public ContactLoadTask(AddFromContactsFragment fragment) {
		this.fragmentRef = new WeakReference<AddFromContactsFragment>(fragment);
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Void doInBackground(Void... params) {

		String searchValue = null;

		Cursor cur = null;

		// The search text is read only once, at start; a later edit takes effect only through a
		// new task, which SearchTextWatcher starts.
		AddFromContactsFragment fragment = fragmentRef.get();
		if (fragment != null && fragment.searchEditText != null && fragment.searchEditText.getText() != null) {
			searchValue = fragment.searchEditText.getText().toString();
		}

		StringBuffer wherePredicate = null;
		String[] cols = null;

		// Builds a placeholder clause with one bound argument per key, e.g. keys {"a","b"} give
		// "... NOT  IN ( ? ,?)" with cols {"a","b"} bound in order.
		if (AddFromContactsFragment.preselectedContacts != null && AddFromContactsFragment.preselectedContacts.length > 0) {
			// exclude the preselected contacts by their lookup keys
			wherePredicate = new StringBuffer();
			cols = new String[AddFromContactsFragment.preselectedContacts.length];
			wherePredicate.append(ContactsContract.Contacts.LOOKUP_KEY + " NOT  IN (");
			for (int i = 0; i < AddFromContactsFragment.preselectedContacts.length; i++) {
				if (i == 0) {
					wherePredicate.append(" ?");
				} else {
					wherePredicate.append(" ,?");
				}
				cols[i] = AddFromContactsFragment.preselectedContacts[i];
			}
			wherePredicate.append(")");
		}

		try {
			// Non-empty search text goes through searchContacts. Otherwise queryContacts keeps
			// only contacts with a phone number, adding the exclusion clause with AND when there
			// is one. Every branch sorts by lower-cased display name.
			if (searchValue != null && !searchValue.equals("")) {

				if (AddFromContactsFragment.preselectedContacts != null && AddFromContactsFragment.preselectedContacts.length > 0) {
					LogHelper.log("GENERAL", 1, "doInBackground() search value and  exclusion list");
					cur = ContactManager.searchContacts(ApplicationManager.getAppContext(), searchValue, wherePredicate != null ? wherePredicate.toString() : null, cols,
							"LOWER(" + ContactsContract.Contacts.DISPLAY_NAME + ") ASC");
				} else {
					LogHelper.log("GENERAL", 1, "doInBackground() search value and no exclusion list");
					cur = ContactManager.searchContacts(ApplicationManager.getAppContext(), searchValue, null, null, "LOWER(" + ContactsContract.Contacts.DISPLAY_NAME + ") ASC");
				}
			} else {
				if (AddFromContactsFragment.preselectedContacts != null && AddFromContactsFragment.preselectedContacts.length > 0) {
					LogHelper.log("GENERAL", 1, "doInBackground()  no search value + exclude list");
					String selection = ContactsContract.Contacts.HAS_PHONE_NUMBER + "=1";
					if (wherePredicate != null) {
						selection = selection + " AND " + wherePredicate;
					}
					cur = ContactManager.queryContacts(ApplicationManager.getAppContext(), selection, cols, "LOWER(" + ContactsContract.Contacts.DISPLAY_NAME + ") ASC");
				} else {
					LogHelper.log("GENERAL", 1, "doInBackground()  no search value + no exclude list");
					String selection = ContactsContract.Contacts.HAS_PHONE_NUMBER + "=1";
					cur = ContactManager.queryContacts(ApplicationManager.getAppContext(), selection, null, "LOWER(" + ContactsContract.Contacts.DISPLAY_NAME + ") ASC");
				}
			}

			// A null cursor or zero rows ends the work early; onPostExecute still refreshes the
			// empty view.
			if (cur == null) {
				LogHelper.log("GENERAL", 1, "Loading contact list failed : cursor is null");
				return null;
			}
			if (cur.getCount() <= 0) {
				LogHelper.log("GENERAL", 1, "Loading contact list failed : contact list size is 0");
				cur.close();
				return null;
			}
			LogHelper.log("GENERAL", 1, "Loading contact list size is : " + cur.getCount());

			while (cur.moveToNext()) {

				// Checked on each row so a cancel from a newer keystroke stops the scan between
				// contacts. After cancel, AsyncTask calls onCancelled instead of onPostExecute.
				if (isCancelled()) {
					cur.close();
					return null;
				}

				// Column 0 is read as the lookup key and column 1 as the display name; rows with
				// no key are skipped because numbers are fetched by key.
				String lookupKey = cur.getString(0);
				if (lookupKey == null) {
					continue;
				}
				String name = cur.getString(1);
				if (name == null) {
					name = ""; // set name as empty
				}

				// get contacts numbers
				String[] phoneNos = ContactManager.getPhoneNumbers(ApplicationManager.getAppContext(), lookupKey);

				QhPhoneNumber[] phoneNumbers = null;
				if (phoneNos != null && phoneNos.length > 0) {
					int count = phoneNos.length;
					phoneNumbers = new QhPhoneNumber[count];
					for (int i = 0; i < count; i++) {
						phoneNumbers[i] = new QhPhoneNumber(phoneNos[i]);
					}
				}

				// Contacts with no numbers are never published, so the UI only receives entries
				// with at least one number.
				if (phoneNumbers != null && phoneNumbers.length > 0) {
					IContact newcontact = new QhContact(lookupKey, name, phoneNumbers);
					publishProgress(newcontact);
				}
			}

			cur.close();
		} catch (Exception e) {
			// Errors are logged and swallowed; the finally block closes the cursor on every path,
			// with the isClosed check avoiding a second close.
			LogHelper.logWithTrace("GENERAL", 1, "ContactList: Exception while loading contact list", e, true);
		} finally {
			if (cur != null && !cur.isClosed()) {
				cur.close();
			}
		}

		return null;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		LogHelper.log("GENERAL", 1, "FrgContactList : ContactList: onCancelled() 1");
		if (fragmentRef.get() != null) {
			fragmentRef.get().updateEmptyView();
		}
	}

	@Override
	protected void onProgressUpdate(IContact... cinfos) {
		// Only the first element is used because each publishProgress call passes a single
		// contact.
		if (fragmentRef.get() == null || cinfos == null) {
			return;
		}

		IContact cinfo = cinfos[0];

		IPhoneNumber[] numbers = cinfo.getNumbers();
		ArrayList<ContactSettingItem> subContacts = new ArrayList<ContactSettingItem>();
		// check if contact is already present in list and hence need to pre-check the boxes.
		boolean fromSelected = false;
		// An entry counts as already chosen when its getPhotoUrl() value equals the contact's
		// name; the resulting flag fills both boolean arguments of the parent.
		Iterator<ContactItem> mainItr = AddFromContactsFragment.selectedEntries.iterator();
		ContactItem tempEntry = null;
		while (mainItr.hasNext()) {
			tempEntry = (ContactItem) mainItr.next();
			if (tempEntry.getPhotoUrl().equals(cinfo.getName())) {
				fromSelected = true;
				break;
			}
		}
		final ContactItem avatar = new ContactItem(cinfo.getLabel(), cinfo.getName(), cinfo.getNumbers(), fromSelected, fromSelected);
		// Add sub-contacts
		for (IPhoneNumber number : numbers) {
			subContacts.add(new ContactSettingItem(number.getNumber()
					, cinfo.getName(), cinfo.getNumbers(), false
					, false
					, avatar));
		}
		avatar.setItems(subContacts);

		fragmentRef.get().notifyEntryChanged(avatar);

		// For an already chosen contact every child is made visible, but only the first
		// maxSubContacts are selected, and each selected one raises the order. Example:
		// maxSubContacts 2 with three numbers selects children 0 and 1 and leaves child 2
		// unselected.
		if (fromSelected) {
			int subOrder = 0;
			for (ContactSettingItem subContact : avatar.getItems()) {
				subContact.setVisible(true);
				int avatarOrder = avatar.getOrder();
				if (subOrder < AddFromContactsFragment.maxSubContacts) {
					subContact.setSelected(true);
					avatar.setOrder(avatarOrder + 1);
					subContact.getAvatar().setOrder(++avatarOrder);
				} else {
					subContact.setSelected(false);
				}
				subOrder++;
				fragmentRef.get().notifyEntryChanged(subContact);
			}
		}

		// Runs after each contact so the empty view hides as soon as the first entry arrives.
		fragmentRef.get().updateEmptyView();
	}

	@Override
	protected void onPostExecute(Void result) {
		if (fragmentRef.get() != null) {
			LogHelper.log("GENERAL", 1, "ContactList: onPostExecute() 1");
			fragmentRef.get().updateEmptyView();
		}
	}
}
