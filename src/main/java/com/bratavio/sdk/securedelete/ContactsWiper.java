package com.bratavio.sdk.securedelete;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import com.bratavio.lib.system.telephony.contact.ContactManager;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.util.string.StringUtils;

/**
 * Deletes phone contacts one by one. Contacts whose account type contains "sim" are skipped.
 */
class ContactsWiper implements Wiper {

	private WipeCallback callback;
	private WipeResult result;

	ContactsWiper(WipeCallback callback) {
		this.callback = callback;
	}

	@Override
	public WipeResult wipe(Context context, int callId) {
		result = new WipeResult(2, 0);
		callback.onProgress(1, result);

		int contactCountWiped = wipePhoneContacts(context, callId);

		LogHelper.log("Secure Delete", 1,
				"Deleted contacts : " + contactCountWiped);

		// Cancellation is checked first, so a cancelled run reports result 2 and state 3 even when
		// some contacts were already deleted.
		if (callback.isCancelled() == true) {
			LogHelper.log("Secure Delete", 1,
					"Deletion of contacts cancelled by user ");
			result.result = 2;
			result.state = 3;
		} else if (contactCountWiped == 0) {
			// No Contacts on the device
			result.result = 4;
			result.state = 4;

			LogHelper.log("Secure Delete", 1,
					"NO CONTACTS: ");
		} else if (contactCountWiped > 0) {
			// Contacts wiped successful
			result.result = 1;
			result.state = 4;

			LogHelper.log("Secure Delete", 1,
					"CONTACTS WIPED SUCCESSFUL: ");
		} else {
			// Failed to Delete. Unknown error
			result.result = 2;
			result.state = 4;

			LogHelper.log("Secure Delete", 1,
					"CONTACTS WIPE FAILED: ");
		}

		return result;
	}

	/**
	 * Returns the number deleted, or 0 when there are no contacts. Returns -1 when the query gives
	 * no cursor, anything throws, or the bulk fallback fails.
	 */
	private int wipePhoneContacts(Context context, int callId) {

		Cursor cursor = null;

		try {
			String[] projection = { ContactsContract.Contacts._ID };

			final Uri uri = ContactsContract.Contacts.CONTENT_URI;
			cursor = ContactManager.queryUri(context, uri, projection,
					null, null, null);

			if (cursor == null) {
				return -1;
			}

			int count = cursor.getCount();

			LogHelper.log("Secure Delete", 1,
					"_wipePhoneContacts : Total contact count :" + count);

			if (count == 0) {
				return 0;
			}

			long startTime = System.currentTimeMillis();

			int deleted = 0, exceptionCount = 0, i = 0;
			// Stops early once the callback is no longer active, so the count covers only the rows
			// processed.
			while (cursor.moveToNext() && callback.isActive()) {

				LogHelper.log("Secure Delete", 1,
						"_wipePhoneContacts : Attempting :" + (i)
								+ " of " + count);

				long contactId = cursor.getLong(0);

				String accntName = ContactManager.getAccountType(context,
						contactId);

				// Skipped contacts neither advance i nor report progress.
				if (isSimAccount(accntName)) {
					continue;
				}

				if (ContactManager.deleteContact(context, contactId,
						callId)) {
					deleted++;
				} else if (ContactManager
						.deleteContactById(context, contactId)) {
					deleted++;
				} else {
					exceptionCount++;
				}

				// Progress uses i before it is incremented. With 4 contacts it reports 0, 25, 50
				// and 75, and never 100.
				result.progress = (float) ((i) / (float) count) * 100;
				callback.onProgress(1, result);

				i++;
			}
			LogHelper.log("Secure Delete", 1,
					"Total contacts Deleted :" + deleted
							+ ". Failed contacts :" + exceptionCount);

			LogHelper
					.log("Secure Delete",
							1,
							"Contact Deletion Completed. Time taken to wipe phone contacts :"
									+ (System.currentTimeMillis() - startTime));

			// Any per-contact failure triggers a bulk delete. If that succeeds, the return value
			// is still the per-contact count.
			if (exceptionCount > 0) {

				boolean status = ContactManager
						.deleteAllPhoneContacts2(context);

				if (status == false) {
					return -1;
				}
			}

			return deleted;

		} catch (Exception e) {
			LogHelper.logException("Secure Delete", 5,
					"Error in deleting phone contacts :", e);
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}

		return -1;

	}

	private boolean isSimAccount(String accntName) {
		if (StringUtils.isBlank(accntName)) {
			return false;
		}

		// This is a case-insensitive substring match. A blank or null account type is never
		// treated as SIM.
		if (accntName.toLowerCase().contains("sim")) {
			return true;
		}

		return false;
	}
}
