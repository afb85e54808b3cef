package com.bratavio.platform.privacyprotection.ui.vault;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.contact.ContactManager;
import com.bratavio.lib.version.CalendarHelper.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.CallBlockUtil;
import com.bratavio.platform.phone.ContactsListItem;
import com.bratavio.sdk.contactsvault.ContactsVaultSdk;

import java.lang.ref.WeakReference;

class LoadContactsTask extends AsyncTask<Void, ContactsListItem, Void>
{
	WeakReference<AddContactsFragment> fragmentRef;
	private String pendingSearchText;

	public LoadContactsTask(AddContactsFragment fragment) {
		fragmentRef = new WeakReference<AddContactsFragment>(fragment);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		AddContactsFragment fragment = fragmentRef.get();
		if(fragment != null && fragment.searchEdit != null && fragment.searchEdit.getText() != null)
		{
			pendingSearchText = fragment.searchEdit.getText().toString();
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		return this.loadContactsInBackground(params);
	}

	@Override
	protected void onCancelled()
	{
		super.onCancelled();
		LogHelper.log("PRIVACY PROTECTION", 3, "FrgPPAddFromContact : onCancelled() 1");
		if(fragmentRef.get() != null) {
			fragmentRef.get().updateEmptyView();
		}
	}

	@Override
	protected void onProgressUpdate(ContactsListItem... values) {
		this.addLoadedContact(values);
	}

	@Override
	protected void onPostExecute(Void result) {
		this.finishLoading(result);
	}

	protected void addLoadedContact(ContactsListItem... values) {
		super.onProgressUpdate(values);
		if (fragmentRef.get() != null && values != null) {
			ContactsListItem c = values[0];
			if (-1 != fragmentRef.get().indexOfContact(c)) {
				c.setSelected(true);
			}
			fragmentRef.get().addContact(c);
			fragmentRef.get().updateEmptyView();
		}
	}

	protected void finishLoading(Void result) {
		if(fragmentRef.get() != null) {
			LogHelper.log("PRIVACY PROTECTION", 3, "FrgPPAddFromContact : onPostExecute() 1");
			fragmentRef.get().updateEmptyView();
		}
	}

	protected Void loadContactsInBackground(Void... params) {
		// Perform the query on the contact names table.
		String searchText = pendingSearchText;
		Context context = ApplicationManager.getInstance().getContext();
		Cursor cursor = null;
		try {
			if(searchText != null && !searchText.equals("")) {
				LogHelper.log("PRIVACY PROTECTION", 3, "FrgPPAddFromContact : doInBackground() have a search value to search for");
				Uri uri = Uri.withAppendedPath(Contacts.CONTENT_FILTER_URI, Uri.encode(searchText, null));
				try
				{
					cursor = context.getContentResolver().query(
							uri,
							new String[]{
									Contacts.LOOKUP_KEY
							},
							null,
							null,
							"LOWER(display_name) ASC");
				} catch(Exception e) {
					// Fall back to filtering the data table directly
					String where = "LOWER(display_name) LIKE LOWER(?) OR data1 LIKE ?";
					String pattern = "%" + searchText + "%";
					LogHelper.log("PRIVACY PROTECTION", 1, "FrgPPAddFromContact : doInBackground() search value and no exclusion list");
					cursor = context.getContentResolver().query(Data.CONTENT_URI,
							new String[]{
									Contacts.LOOKUP_KEY
							},
							where,
							new String[]{pattern, pattern},
							"LOWER(display_name) ASC");
				}
			} else {
				LogHelper.log("PRIVACY PROTECTION", 3, "FrgPPAddFromContact : doInBackground() 2");
				cursor = context.getContentResolver().query(Contacts.CONTENT_URI,
						new String[]{
								Contacts.LOOKUP_KEY
						},
						null,
						null,
						"LOWER(display_name) ASC");
			}
			if(cursor == null) {
				LogHelper.log("PRIVACY PROTECTION", 5, "FrgPPAddFromContact : Loading contact list failed : cursor is null");
				return null;
			}
			String key;
			String name;
			String number;
			ContactsListItem c;
			while (cursor.moveToNext()) {
				if(isCancelled()) {
					LogHelper.log("PRIVACY PROTECTION", 3, "FrgPPAddFromContact : Loading contact list task cancelled");
					return null;
				}
				key = cursor.getString(0);
				if(key == null) {
					continue;
				}
				name = ContactManager.getDisplayName(context, key);
				if(name == null) {
					name = "";
				}
				String[] numbers = ContactManager.getPhoneNumbers(context, key);
				number = "";
				if(numbers != null && numbers.length > 0) {
					number = numbers[0];
				}
				number = number.replace("\0", "");
				number = number.replace("\\u0000", "");
				c = new ContactsListItem(name, number, false, key);
				if(StringUtils.isBlank(name) && StringUtils.isBlank(number)) {
					// Skip empty contacts
					continue;
				}
				try {
					if(ContactsVaultSdk.isNumberPrivate(number) || CallBlockUtil.isNumberBlocked(number))
					{
						// skip sim contacts & blocked contacts
						continue;
					}
				} catch(Exception e)
				{
					// on failure the contact is listed
				}
				this.publishProgress(new ContactsListItem[]{c});
			}
			return null;
		}catch(Exception exception) {
			LogHelper.logException("PRIVACY PROTECTION", 5, "FrgPPAddFromContact : Exception while loading contact list", exception);
		}finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
