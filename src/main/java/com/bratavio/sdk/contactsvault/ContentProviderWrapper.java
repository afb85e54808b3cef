package com.bratavio.sdk.contactsvault;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Telephony.Sms;
import android.telephony.PhoneNumberUtils;

import com.bratavio.lib.common.text.StringUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.PhoneNumbers;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.lib.system.telephony.call.CallLogs;
import com.bratavio.lib.system.telephony.sms.SmsContent;
import com.bratavio.lib.system.telephony.sms.SmsUtils;

import java.util.ArrayList;

/**
 * Static helpers over the contacts, call log and SMS providers. Most methods catch and log their
 * own exceptions and report failure through a neutral value (empty string, null, false, 0 or -1)
 * instead of throwing.
 */
final class ContentProviderWrapper
{
	/**
	 * This method looks up the contacts database by phone number and returns the
	 * contact ID.
	 * 
	 * @param context
	 *            is the context of the calling process
	 * @param contactName
	 *            is the contact's number
	 * @return the contact ID, or an empty string if none was found
	 */
	public static String getContactId(final Context context, final String contactName) {
		// Blank input, no match, a null cursor and any exception all yield the empty string.
		Cursor cursor = null;
		String id = "";
		try {
			if (!StringUtils.isBlank(contactName)) {
				final Uri lookupUri = ContactsContract.PhoneLookup.CONTENT_FILTER_URI;
				// Encoding keeps characters such as '+', '#' and spaces in the number from
				// breaking the lookup path segment.
				final String number = Uri.encode(contactName);
				cursor =
						context.getContentResolver().query(Uri.withAppendedPath(lookupUri, number),
								new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME,
								ContactsContract.PhoneLookup._ID }, null, null, null);
				if (null == cursor) { return id; }
				// When several contacts share the number, only the first row's id is returned.
				if (cursor.moveToFirst()) {
					final int columnIndex =
							cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID);
					id = cursor.getString(columnIndex);
				} else {
					id = "";
				}
			} else {
				id = "";
			}
		} catch (final Exception exception) {
			LogHelper.logException("ContactsVaultSdk",
					5,
					"ContentProviderWrapper: getContactID : Exception",
					exception);
			id = "";
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return id;
	}

	/**
	 * @param context
	 *            : context where it is called from
	 * @param contactName
	 *            : contact id
	 * @return ProfilePicture Uri
	 */
	public static Uri getContactPhotoUri(final Context context, final String contactName) {
		try {
			if (!StringUtils.isBlank(contactName)) {
				// The id is bound through a selection argument rather than pasted into the clause.
				final String selectionArgs = ContactsContract.Data.CONTACT_ID + " = ?";
				final Cursor cursor =
						context.getContentResolver().query(ContactUris.contactPhoneUri, null,
								selectionArgs, new String[] { contactName }, null);
				if (null == cursor) { return null; }
				// The inner finally closes the cursor on every path, including the early return of
				// the URI.
				try {
					// only the first row decides whether a photo is present
					if (cursor.moveToNext()
							&& !cursor
									.isNull(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_ID))) {
						final Uri uri =
								ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
										Long.parseLong(contactName));
						return uri;
					}
				} finally {
					if (null != cursor) {
						cursor.close();
					}
				}
			}
		} catch (final Exception ex) {
			LogHelper.logException("ContactsVaultSdk",
					5,
					"ContentProviderWrapper: getContactProfilePicUri : Exception: ",
					ex);
		}
		return null;
	}

	/**
	 * This method fetches the call logs matching the contact number as a list
	 * of CallLogEntry
	 * 
	 * @param context
	 *            is the information of the calling process
	 * @param contactID
	 *            is the contact's id
	 * @param contactsNumber
	 *            is the contact's number
	 * @return ArrayList of type CallLogEntry
	 */
	public static ArrayList<CallLogEntry> getCallLogs(final Context context,
			final String contactID,
			final String contactsNumber) {
		// A blank number, a null cursor or an exception all give null, while no matching calls
		// give an empty list. Callers must handle both.
		if (StringUtils.isBlank(contactsNumber)) { return null; }
		ArrayList<CallLogEntry> arrCallLogs = null;
		Cursor callLogCursor = null;
		try {
			final String numberCall = PhoneNumberUtils.extractNetworkPortion(contactsNumber);
			// Every call is fetched and filtered here, so the cost grows with the whole call log,
			// not with the number of matches.
			callLogCursor = CallLogs.queryCalls(context, null, null, null, null);
			if (null == callLogCursor) { return arrCallLogs; }
			// loop through cursor
			arrCallLogs = new ArrayList<>();
			final String numberSuffix = ContactsVaultController.lastEightDigits(numberCall);
			while (callLogCursor.moveToNext()) {
				final String crcMatchNum =
						PhoneNumberUtils.extractNetworkPortion(callLogCursor.getString(callLogCursor
								.getColumnIndex(CallLog.Calls.NUMBER)));
				// A log entry matches when lastEightDigits yields the same suffix for the
				// contact's number and for the logged number.
				if (!numberSuffix.equals(ContactsVaultController.lastEightDigits(crcMatchNum))) {
					continue;
				}
				final int type =
						callLogCursor.getInt(callLogCursor.getColumnIndex(CallLog.Calls.TYPE));
				final long dateInMillis =
						callLogCursor.getLong(callLogCursor.getColumnIndex(CallLog.Calls.DATE));
				final long duration =
						callLogCursor.getLong(callLogCursor.getColumnIndex(CallLog.Calls.DURATION));
				final int isNew =
						callLogCursor.getInt(callLogCursor.getColumnIndex(CallLog.Calls.NEW));
				// Only NEW equal to 1 counts as unread. Any other value is taken as read.
				final boolean isRead = 1 != isNew;
				// Each entry carries the contact's number in network-portion form, not the number
				// as written in the log row.
				final String phoneNumber = PhoneNumberUtils.extractNetworkPortion(contactsNumber);
				final ContactRecord handler =
						new ContactRecord(contactID,
								phoneNumber,
								type,
								isRead,
								dateInMillis,
								duration);
				arrCallLogs.add(handler.callLogEntry);
			}
		} catch (final Exception e) {
			LogHelper.logException("ContactsVaultSdk",
					5,
					"ContentProviderWrapper: getCallLog : Exception ",
					e);
			return null;
		} finally {
			if (null != callLogCursor) {
				callLogCursor.close();
			}
		}
		return arrCallLogs;
	}

	/**
	 * This method deletes all the call logs for the associated contact number
	 * 
	 * @param context
	 *            is the information of the calling process
	 * @param number
	 *            is the number of the contact
	 * @return true if the call logs were deleted, false otherwise
	 */
	public static boolean deleteCallLogs(final Context context, final String number) {
		boolean deleted = false;
		if (StringUtils.isBlank(number)) { return deleted; }
		try {
			final String strClause =
					ContactsVaultController.buildContactQuery(number, CallLog.Calls.NUMBER);
			// deleteCalls reports success as a boolean. An exception leaves the result false.
			deleted = CallLogs.deleteCalls(context, strClause, null);
		} catch (final Exception ex) {
			LogHelper.logException("ContactsVaultSdk",
					5,
					"ContentProviderWrapper: deleteCallLogs : " + number,
					ex);
		}
		return deleted;
	}

	/**
	 * This method is called to restore a call log in the Native Call Log
	 * database.
	 * 
	 * @param context
	 *            is the information of the calling process
	 * @param callLogEntry
	 *            is the CallLogEntry object which contains all the necessary
	 *            columns
	 * @return true if the call log was restored successfully, false otherwise
	 */
	public static boolean restoreCallLog(final Context context, final CallLogEntry callLogEntry) {
		if (null == callLogEntry) { return false; }
		boolean restored = false;
		final ContentValues values = new ContentValues();
		// The number is reduced to its network portion, which drops formatting such as spaces,
		// dashes and brackets. For example, "+1 (555) 123-4567" is stored as "+15551234567".
		values.put(android.provider.CallLog.Calls.NUMBER, PhoneNumberUtils
				.extractNetworkPortion(callLogEntry.getPhoneNumber()));
		values.put(android.provider.CallLog.Calls.DATE, callLogEntry.getCallTimestamp());
		values.put(android.provider.CallLog.Calls.DURATION, callLogEntry.getCallDuration());
		values.put(android.provider.CallLog.Calls.TYPE, callLogEntry.getCallType());
		// The cached name is written empty rather than restored from the entry.
		values.put(android.provider.CallLog.Calls.CACHED_NAME, "");
		// This is the inverse of the NEW mapping in getCallLogs, where read becomes 0 and unread
		// becomes 1. An entry therefore keeps its flag across a read and a restore.
		if (callLogEntry.isRead()) {
			values.put(android.provider.CallLog.Calls.NEW, 0);
		} else {
			values.put(android.provider.CallLog.Calls.NEW, 1);
		}
		try {
			restored = CallLogs.insertCall(context, values);
		} catch (final Exception e) {
			LogHelper.log("ContactsVaultSdk",
					5,
					"ContentProviderWrapper: restoreCallLogs : Exception : " + e);
		}
		return restored;
	}

	/**
	 * This method is called to get the sms log for the associated number and get
	 * it in an ArrayList
	 * 
	 * @param context
	 *            is the information of the calling process
	 * @param contactID
	 *            is the id of the associated contact
	 * @param contactsNumber
	 *            is the number of the associated contact
	 * @return SMS logs associated with a number in an ArrayList
	 */
	public static ArrayList<SmsEntry> getSmsLogs(final Context context,
			final String contactID,
			final String contactsNumber) {
		if (StringUtils.isBlank(contactsNumber)) { return null; }
		ArrayList<SmsEntry> arrSMSLogs = null;
		Cursor cursor = null;
		try {
			// Messages are read from one thread only, the first that belongs solely to this
			// number. If none qualifies the result is null rather than an empty list.
			final int smsThreadId = getSmsThreadId(context, contactsNumber);
			if (smsThreadId <= 0) { return null; }
			// Newest messages come first.
			final String sortOrder = "date COLLATE LOCALIZED DESC";
			// The thread id is an int, so concatenating it cannot inject text into the clause.
			final String selection = Sms.THREAD_ID + "=" + smsThreadId;
			final String[] projection =
					new String[] { Sms.DATE, Sms.TYPE, Sms.BODY, Sms.READ, Sms._ID };
			cursor =
					context.getContentResolver().query(ContactUris.smsUri, projection, selection,
							null, sortOrder);
			if (null == cursor) { return arrSMSLogs; }
			// loop through cursor
			arrSMSLogs = new ArrayList<>();
			while (cursor.moveToNext()) {
				final int type = cursor.getInt(cursor.getColumnIndex(Sms.TYPE));
				final long dateInMillis = cursor.getLong(cursor.getColumnIndex(Sms.DATE));
				final String body = cursor.getString(cursor.getColumnIndex(Sms.BODY));
				final int dbValue = cursor.getInt(cursor.getColumnIndex(Sms.READ));
				final int id = cursor.getInt(cursor.getColumnIndex(Sms._ID));
				// Only READ equal to 1 counts as read.
				final boolean isRead = (1 == dbValue);
				final String phoneNumber =
						PhoneNumbers.isNumeric(contactsNumber) ? PhoneNumberUtils
								.extractNetworkPortion(contactsNumber) : contactsNumber;
				final ContactRecord handler =
						new ContactRecord(contactID,
								phoneNumber,
								type,
								isRead,
								dateInMillis,
								id,
								body);
				arrSMSLogs.add(handler.smsEntry);
			}
		} catch (final Exception e) {
			LogHelper.logException("ContactsVaultSdk", 5, "ContentProviderWrapper: getSMSLogs : ", e);
			return null;
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return arrSMSLogs;
	}

	/**
	 * This method checks the threadId and checks for matching number addresses
	 * 
	 * @param context
	 *            is the information of the calling process
	 * @param threadId
	 *            is the id of the thread
	 * @return true if the thread does not belong to exactly one address, false
	 *         otherwise
	 */
	private static boolean hasAmbiguousRecipients(final Context context, final int threadId) {
		// A thread counts only when its addresses reduce to exactly one distinct number that does
		// not pack several recipients. Null from a failed query, or no usable address at all, also
		// counts as ambiguous.
		final ArrayList<String> arrUniqueNumbers = getAddressesForThread(context, threadId);
		if (null == arrUniqueNumbers) { return true; }
		if (1 != arrUniqueNumbers.size()) { return true; }
		return hasMultipleAddresses(arrUniqueNumbers.get(0));
	}

	/**
	 * This method returns the first SMS thread ID of the contacts number whose
	 * thread belongs to that number alone.
	 * 
	 * @param context
	 *            is the information of the calling process
	 * @param contactsNumber
	 *            is the number of the associated contact
	 * @return the thread Id, or -1 if none was found
	 */
	private static int getSmsThreadId(final Context context, final String contactsNumber) {
		// -1 means no thread. getSmsLogs tests for any value up to zero, while deleteSmsLogs tests
		// for -1 exactly.
		final int threadId = -1;
		if (StringUtils.isBlank(contactsNumber)) { return threadId; }
		final ArrayList<Integer> threadIds = getSmsThreadIdsForNumber(context, contactsNumber);
		if (null == threadIds) { return threadId; }
		// Thread ids are tried in the order the provider returned them, and the first unambiguous
		// one wins. Any later thread for the same number is left out of both reading and deleting.
		for (final int id : threadIds) {
			if (hasAmbiguousRecipients(context, id)) {
				continue;
			}
			LogHelper.log("ContactsVaultSdk", 1, "ContentProviderWrapper: getSmsThreadId : threadId = " + id);
			return id;
		}
		return threadId;
	}

	/**
	 * This method queries the SMS database and returns the distinct thread IDs
	 * of the given number.
	 * 
	 * @param context
	 *            is the information of the calling process
	 * @param number
	 *            is the number of the associated contact
	 * @return the thread IDs of the associated number
	 */
	private static ArrayList<Integer> getSmsThreadIdsForNumber(final Context context,
			final String number) {
		if (StringUtils.isBlank(number)) { return null; }
		final String strClause =
				ContactsVaultController.buildContactQuery(number, Sms.ADDRESS);
		Cursor cr = null;
		try {
			cr =
					context.getContentResolver().query(ContactUris.smsUri,
							new String[] { "DISTINCT " + Sms.THREAD_ID }, strClause, null, null);
			if (null == cr) { return null; }
			// An empty result is reported as null, the same as a failure, so the caller's single
			// null check covers both.
			if (cr.getCount() <= 0) { return null; }
			final ArrayList<Integer> arrThreadIds = new ArrayList<>();
			while (cr.moveToNext()) {
				final int threadId = cr.getInt(cr.getColumnIndex(Sms.THREAD_ID));
				arrThreadIds.add(Integer.valueOf(threadId));
			}
			LogHelper.log("ContactsVaultSdk", 
					1,
					"ContentProviderWrapper: getSmsThreadIdsFromNumber : threadIds = " + arrThreadIds);
			return arrThreadIds;
		} catch (final Exception e) {
			LogHelper.logException("ContactsVaultSdk",
					5,
					"ContentProviderWrapper: getSmsThreadIdsFromNumber : ",
					e);
		} finally {
			if (null != cr) {
				cr.close();
			}
		}
		return null;
	}

	/**
	 * This method finds the address of the contacts associated with the thread
	 * ID.
	 * 
	 * @param context
	 *            is the context of the calling process
	 * @param threadId
	 *            is the ID of the thread
	 * @return the unique addresses of contacts associated with the same ID
	 */
	private static ArrayList<String> getAddressesForThread(final Context context,
			final int threadId) {
		Cursor smsCursor = null;
		ArrayList<String> arrUniqueNumbers = null;
		try {
			final String selection = Sms.THREAD_ID + "=" + threadId;
			smsCursor =
					context.getContentResolver().query(ContactUris.smsUri,
							new String[] { "DISTINCT " + Sms.ADDRESS }, selection, null, null);
			if (smsCursor != null) {
				arrUniqueNumbers = new ArrayList<>();
				while (smsCursor.moveToNext()) {
					final int index = smsCursor.getColumnIndex(Sms.ADDRESS);
					final String address = smsCursor.getString(index);
					if (StringUtils.isBlank(address)) {
						continue;
					}
					boolean found = false;
					// PhoneNumberUtils.compare matches loosely, so differently formatted forms of
					// one number are kept once, and the first form seen is the one stored.
					for (final String compareAddr : arrUniqueNumbers) {
						if (PhoneNumberUtils.compare(address, compareAddr)) {
							found = true;
							break;
						}
					}
					if (!found) {
						arrUniqueNumbers.add(address);
					}
				}
			}
		} catch (final Exception e) {
			LogHelper.logException("ContactsVaultSdk",
					5,
					"ContentProviderWrapper: getUniqueNumberFromThreadId : Exception ",
					e);
			return null;
		} finally {
			if (null != smsCursor) {
				smsCursor.close();
			}
		}
		return arrUniqueNumbers;
	}

	/**
	 * This method checks whether the contact address is ambiguous or not.
	 * 
	 * @param addresses
	 *            is the contact addresses
	 * @return true if the address holds several recipients, otherwise false
	 */
	private static boolean hasMultipleAddresses(final String addresses) {
		// A separator inside one address string means several recipients, so such a thread cannot
		// be treated as this contact's alone.
		return !StringUtils.isBlank(addresses) && (addresses.contains(";") || addresses.contains(","));
	}

	/**
	 * This method is used to delete the SMS log from database.
	 * 
	 * @param context
	 *            is the context where in which the application is being used
	 * @param number
	 *            is the number of the contact
	 * @return the integer value corresponding to the number of rows deleted in
	 *         the database
	 */
	public static int deleteSmsLogs(final Context context, final String number) {
		// -1 is returned only for a blank number. Otherwise the result is the count of thread rows
		// deleted, which is 0 when no thread qualified or an error occurred.
		if (StringUtils.isBlank(number)) { return -1; }
		int rowsDeleted = 0;
		try {
			final int smsthreadId = getSmsThreadId(context, number);
			// Only a thread belonging solely to this number is deleted as a whole, and only the
			// rows from this delete are counted in the return value.
			if (-1 != smsthreadId) {
				final String selection = Sms.THREAD_ID + "=" + smsthreadId;
				rowsDeleted = context.getContentResolver().delete(ContactUris.smsUri, selection, null);
			}
			// equals is case sensitive, so only that exact manufacturer string triggers the extra
			// history-log delete. Its row count is not added to the result.
			if (Build.MANUFACTURER.equals("samsung")) {
				deleteSmsLogsForSamsung(context, number);
			}
			// A SecurityException from the SIM step is logged here. On either path the rows
			// already deleted are still returned.
			try {
				final TelephonyInfo tl = TelephonyInfo.getInstance2(context);
				// SIM messages are removed by number suffix only when isDualSimStored reports
				// false.
				if (!tl.isDualSimStored()) {
					deleteSmsByNumberSuffix(context, number);
				}
			} catch (final SecurityException exc) {
				LogHelper.logException("ContactsVaultSdk",
						5,
						"ContentProviderWrapper: deleteSMSLogs : Exception: ",
						exc);
			}
		} catch (final Exception ex) {
			LogHelper.logException("ContactsVaultSdk",
					5,
					"ContentProviderWrapper: deleteSMSLogs : Exception: " + number,
					ex);
		}
		return rowsDeleted;
	}

	/**
	 * Deletes the SMS entries of the given number from the history logs.
	 * 
	 * @param context
	 * @param number
	 * @return number of rows deleted, or -1
	 */
	private static int deleteSmsLogsForSamsung(final Context context, final String number) {
		if (StringUtils.isBlank(number)) { return -1; }
		int rowsDeleted = -1;
		try {
			String strClause = ContactsVaultController.buildContactQuery(number, CallLog.Calls.NUMBER);
			// The built clause is wrapped in parentheses before the logtype condition is appended,
			// so an OR inside it cannot escape the AND and widen the delete.
			strClause = "(" + strClause + ") " + "AND logtype = 300";
			rowsDeleted = context.getContentResolver().delete(ContactUris.historyLogsUri, strClause, null);
		} catch (final Exception ex) {
			LogHelper.logException("ContactsVaultSdk",
					5,
					"ContentProviderWrapper: deleteSmsLogsForSamsung : Exception : ",
					ex);
		}
		return rowsDeleted;
	}

	/**
	 * This method is used to delete the SMS with the given id
	 * 
	 * @param context
	 *            is the context where in which the application is being used
	 * @param number
	 *            is the number of the contact
	 * @param smsId
	 *            the id of the sms
	 * @return integer value corresponding to the row count of the number of rows
	 *         that got deleted in the database
	 */
	public static int deleteSms(final Context context, final String number, final int smsId) {
		final String selection = Sms._ID + " = " + smsId;
		Cursor cursor = null;
		int deletedrows = 0;
		try {
			// The thread id is read before the message is deleted, because once the row is gone
			// its thread can no longer be found from the message id.
			cursor =
					context.getContentResolver().query(ContactUris.smsUri,
							new String[] { Sms.THREAD_ID }, selection, null, null);
			deletedrows = SmsUtils.deleteSms(context, smsId);
			// Only after a successful delete, on a device reporting this exact manufacturer
			// string, is the newest remaining message in the thread copied and its original
			// removed.
			if (deletedrows > 0 && Build.MANUFACTURER.equals("Karbonn")) {
				LogHelper.log("ContactsVaultSdk",  3, "ContentProviderWrapper: deleteSMS : Karbonn Device");
				// Returning here skips the later manufacturer check, which cannot match the same
				// string anyway.
				if (null == cursor) { return deletedrows; }
				if (cursor.moveToNext()) {
					final int threadId = cursor.getInt(cursor.getColumnIndex(Sms.THREAD_ID));
					LogHelper.log("ContactsVaultSdk",  3, "ContentProviderWrapper: deleteSMS : Thread ID:  " + threadId);
					copyLatestSms(context, threadId);
				}
			}
			if (deletedrows > 0 && Build.MANUFACTURER.equals("samsung")) {
				deleteLatestSmsForSamsung(context, number);
			}
		} catch (final Exception ex) {
			LogHelper.logException("ContactsVaultSdk", 5, "ContentProviderWrapper: deleteSMS", ex);
			return 0;
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return deletedrows;
	}

	/**
	 * This method is used to make a copy of the latest sms and then delete the
	 * original one for Karbonn devices.
	 * 
	 * @param context
	 *            is the context where the application is being used
	 * @param threadId
	 *            ID of the thread
	 */
	private static void copyLatestSms(final Context context, final int threadId) {
		final String selection = Sms.THREAD_ID + " = " + threadId;
		final String orderBy = Sms._ID + " desc";
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(ContactUris.smsUri, null, selection, null, orderBy);
			if (null == cursor) { return; }
			// Rows come in descending _id order, so the first row has the highest id, which is not
			// necessarily the latest date.
			if (cursor.getCount() > 0 && cursor.moveToNext()) {
				final String address = cursor.getString(cursor.getColumnIndex(Sms.ADDRESS));
				final String body = cursor.getString(cursor.getColumnIndex(Sms.BODY));
				final long date = cursor.getLong(cursor.getColumnIndex(Sms.DATE));
				final int type = cursor.getInt(cursor.getColumnIndex(Sms.TYPE));
				final int read = cursor.getInt(cursor.getColumnIndex(Sms.READ));
				final ContentValues values = new ContentValues();
				values.put(Sms.ADDRESS, address);
				values.put(Sms.DATE, date);
				values.put(Sms.BODY, body);
				values.put(Sms.SERVICE_CENTER, "");
				values.put(Sms.TYPE, type);
				values.put(Sms.READ, read);
				context.getContentResolver().insert(ContactUris.smsUri, values);
				SmsUtils.deleteSms(context, getLatestMessageIdForThread(context, threadId));
			}
		} catch (final Exception ex) {
			LogHelper.logException("ContactsVaultSdk", 5, "ContentProviderWrapper: insertAndDeleteSms", ex);
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
	}

	/**
	 * This method returns the id of the most recent message for a particular
	 * thread.
	 * 
	 * @param context
	 *            is the context where the application is being used
	 * @param threadId
	 *            is the ID of the thread
	 * @return the ID of the latest message for a thread ID
	 */
	private static int getLatestMessageIdForThread(final Context context, final int threadId) {
		final String selection = Sms.THREAD_ID + " = " + threadId;
		final String orderBy = Sms._ID + " desc";
		Cursor smsCursor = null;
		// 0 is returned when the thread is empty, the cursor is null or the query fails.
		int messageId = 0;
		try {
			smsCursor =
					context.getContentResolver().query(ContactUris.smsUri, new String[] { Sms._ID },
							selection, null, orderBy);
			if (null == smsCursor) { return messageId; }
			messageId =
					smsCursor.moveToFirst() ? smsCursor.getInt(smsCursor.getColumnIndex(Sms._ID))
							: 0;
		} catch (final Exception e) {
			LogHelper.logException("ContactsVaultSdk",
					5,
					"ContentProviderWrapper: getLatestMessageForThreadId : Exception: ",
					e);
		} finally {
			if (null != smsCursor) {
				smsCursor.close();
			}
		}
		return messageId;
	}

	/**
	 * Delete the latest Sms log from history logs. This method is used only for
	 * Samsung devices.
	 * 
	 * @param context
	 * @param number
	 * @return number of rows deleted, or -1
	 */
	private static int deleteLatestSmsForSamsung(final Context context, final String number) {
		if (StringUtils.isBlank(number)) { return -1; }
		Cursor smsCursor = null;
		// -1 is returned for a blank number, a null cursor, no matching row or an exception.
		int rowsDeleted = -1;
		try {
			final String selection =
					ContactsVaultController.buildContactQuery(number, CallLog.Calls.NUMBER);
			final String[] projection = new String[] { CallLog.Calls._ID };
			// Ordering by _id puts the newest history-log row first, and only that one row is
			// deleted.
			final String orderBy = Sms._ID + " desc";
			smsCursor =
					context.getContentResolver().query(ContactUris.historyLogsUri, projection,
							selection, null, orderBy);
			if (null == smsCursor) { return rowsDeleted; }
			if (smsCursor.moveToFirst()) {
				final String strClause =
						Sms._ID + " = " + smsCursor.getInt(smsCursor.getColumnIndex(Sms._ID));
				rowsDeleted =
						context.getContentResolver().delete(ContactUris.historyLogsUri, strClause,
								null);
			}
		} catch (final Exception e) {
			LogHelper.logException("ContactsVaultSdk",
					5,
					"ContentProviderWrapper: deleteLatestSmsLogForSamsung : Exception : ",
					e);
			rowsDeleted = -1;
		} finally {
			if (null != smsCursor) {
				smsCursor.close();
			}
		}
		return rowsDeleted;
	}

	/**
	 * This method is used to restore a sms log in the Native SMS Log database.
	 * 
	 * @param context
	 *            is the context in which the application is used
	 * @param smsEntry
	 *            is the SmsEntry object which contains the columns needed to
	 *            insert into database
	 */
	public static void restoreSmsLog(final Context context, final SmsEntry smsEntry) {
		if (null == smsEntry) { return; }
		final ContentValues values = new ContentValues();
		// Unlike call log restore, the address is inserted exactly as the entry holds it, without
		// extracting its network portion.
		values.put(Sms.ADDRESS, smsEntry.getPhoneNumber());
		values.put(Sms.DATE, smsEntry.getSmsTimeStamp());
		values.put(Sms.BODY, smsEntry.getSmsBody());
		values.put(Sms.SERVICE_CENTER, "");
		values.put(Sms.TYPE, smsEntry.getSmsType());
		if (smsEntry.isRead()) {
			values.put(Sms.READ, 1);
		} else {
			values.put(Sms.READ, 0);
		}
		try {
			// Any failure is only logged, and the method gives the caller no result.
			context.getContentResolver().insert(ContactUris.smsUri, values);
		} catch (final Exception e) {
			LogHelper.logException("ContactsVaultSdk",
					1,
					"ContentProviderWrapper: restoreSMSLogs : Exception : ",
					e);
		}
	}

	/**
	 * Deletes the SIM messages whose address ends with the last digits of the
	 * given number.
	 */
	private static void deleteSmsByNumberSuffix(final Context context, final String number) {
		// The cast fixes the parameter type under which null is passed.
		final ArrayList<SmsContent> listSimMessages =
				SmsUtils.getSimMessages(context, (String[]) null);
		if (null == listSimMessages || 0 == listSimMessages.size()) { return; }
		for (final SmsContent item : listSimMessages) {
			if (null == item.getAddress()) {
				continue;
			}
			// Matching is by suffix alone, so every SIM message whose address ends with it is
			// deleted.
			if (item.getAddress().endsWith(ContactsVaultController.lastEightDigits(number))) {
				SmsUtils.deleteSimMessage(context, item.getId());
			}
		}
	}

	/**
	 * Returns the SIM messages of the given number as a list of SmsEntry
	 * 
	 * @param context
	 * @param contactID
	 * @param number
	 * @return list<SmsEntry>
	 */
	public static ArrayList<SmsEntry> getSmsLogsForNumber(final Context context,
			final String contactID,
			final String number) {
		// The list is never null, unlike in getSmsLogs. An empty list means either no SIM messages
		// or no match.
		final ArrayList<SmsEntry> smsEntryList = new ArrayList<>();
		final ArrayList<SmsContent> listSimMessages =
				SmsUtils.getSimMessages(context, (String[]) null);
		if (null == listSimMessages || 0 == listSimMessages.size()) { return smsEntryList; }
		for (final SmsContent item : listSimMessages) {
			final String phoneNumber =
					PhoneNumbers.isNumeric(number) ? PhoneNumberUtils.extractNetworkPortion(number)
							: number;
			final String itemPhoneNumber = item.getAddress();
			if (null == itemPhoneNumber) {
				continue;
			}
			// Reading matches on the suffix from PhoneNumbers.buildMatchClause, while
			// deleteSmsByNumberSuffix uses lastEightDigits. Changing one without the other lets
			// reads and deletes select different SIM messages.
			if (!itemPhoneNumber.endsWith(PhoneNumbers.buildMatchClause(number))) {
				continue;
			}
			final ContactRecord entry =
					new ContactRecord(contactID,
							phoneNumber,
							item.getType(),
							1 == item.getReadStatus(),
							item.getDate(),
							item.getId(),
							item.getBody());
			smsEntryList.add(entry.smsEntry);
		}
		return smsEntryList;
	}
}
