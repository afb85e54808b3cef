/*
 * Wraps Android's ContentResolver to read, search, overwrite and delete phone-book contacts and
 * SIM card entries. Lookups by number go through the PhoneLookup filter URI. Lookups by lookup key
 * or name go through queryPhoneData on the Data table, restricted to phone rows. The cursor
 * helpers getFirstString and cursorToStringArray read column 0 and close the cursor they are
 * given. SIM reads first ask TelephonyInfo whether the SIM is present, and SIM 2 reads probe
 * several provider URIs until one answers. Deletion either removes contacts by id, skipping those
 * whose raw account type contains "sim", or overwrites a number or SIM entry with filler strings
 * and then deletes it.
 */
package com.bratavio.lib.system.telephony.contact;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.PhoneNumberChecks;
import com.bratavio.lib.system.telephony.TelephonyInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class ContactManager {

	/**
	 * Single-column projections. The helpers that read column 0 depend on each one holding exactly
	 * one column, and queryContacts and searchContacts join element 0 of the first two into a
	 * two-column projection.
	 */
	private static final String[] LOOKUP_PROJECTION = { ContactsContract.Contacts.LOOKUP_KEY };
	private static final String[] DISPLAY_NAME_PROJECTION = { ContactsContract.Contacts.DISPLAY_NAME };
	/**
	 * The phone number column name is also used directly as the column in the fallback LIKE clause
	 * of searchContacts.
	 */
	private static final String[] DATA1_PROJECTION = { ContactsContract.CommonDataKinds.Phone.NUMBER };

	/**
	 * Read directly by getSim1Contacts and, being public, open to callers that pass it to
	 * deleteSimEntry or deleteSimEntryByType.
	 */
	public final static Uri SIM_URI = Uri.parse("content://icc/adn");
	/**
	 * Candidate SIM 2 providers, which getSim2Uri2 probes in the order SIM_SUB2_URI, SIM2_URI,
	 * SIM1_URI, SIM_ALT_URI.
	 */
	private static final Uri SIM_SUB2_URI = Uri.parse("content://iccmsim/adn_sub2");
	private static final Uri SIM2_URI = Uri.parse("content://icc/adn2");
	private static final Uri SIM1_URI = Uri.parse("content://icc/adn1");
	private static final Uri SIM_ALT_URI = Uri.parse("content://icc2/adn");

	/**
	 * Logs the URI and then hands every argument unchanged to the resolver. A null uri throws
	 * NullPointerException at toString before any query runs. The caller owns and must close the
	 * returned cursor, which may be null.
	 */
	public static Cursor queryUri(final Context context, final Uri uri, final String[] projection,
																final String where,
																final String[] selectionArgs,
																final String sortOrder) {
		LogHelper.log("TELEPHONY",
				1,
				"QhContactManager : getCursorForUri() " + uri.toString());
		return context.getContentResolver().query(uri, projection, where, selectionArgs, sortOrder);
	}

	/**
	 * Queries the Contacts table for the lookup key and display name under the caller's filter and
	 * sort order. The caller closes the cursor.
	 */
	public static Cursor queryContacts(final Context context,
																		 final String where,
																		 final String[] selectionArgs,
																		 final String sortOrder) {
		return context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
																							new String[] { LOOKUP_PROJECTION[0], DISPLAY_NAME_PROJECTION[0] },
																							where,
																							selectionArgs,
																							sortOrder);
	}

	/**
	 * Returns null when searchStr is blank. Otherwise it first matches through the Contacts filter
	 * URI, limited to contacts with a phone number. If that query throws, it falls back to a
	 * case-insensitive substring match on the Data table. The caller closes the cursor.
	 */
	public static Cursor searchContacts(final Context context,
																			final String searchStr,
																			final String where,
																			final String[] selectionArgs,
																			String sortOrder) {

		Cursor cursor = null;
		LogHelper.log("TELEPHONY",
				1,
				"QhContactManager : getCursorForSearchValue() search:" + searchStr);

		if (isNotEmpty(searchStr)) {
			final ContentResolver resolver = context.getContentResolver();
			// The caller's clause is ANDed on, so its placeholders are bound by selectionArgs. For
			// example, where "starred=1" gives "has_phone_number=1 AND starred=1".
			String _where = ContactsContract.Contacts.HAS_PHONE_NUMBER + "=1";
			if (where != null) {
				_where += " AND " + where;
			}
			try {

				cursor = resolver
						.query(Uri
										.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI,
																			Uri.encode(searchStr)),
									 new String[] {
											 LOOKUP_PROJECTION[0],
											 DISPLAY_NAME_PROJECTION[0] },
									 _where,
									 selectionArgs,
									 sortOrder);

			} catch (final Exception e) {
				LogHelper.log("TELEPHONY",
						5,
						"QhContactManager : getCursorForSearchValue() Exception:"
																			+ e.getMessage()
																			+ " ...Trying Data table");
				// The fallback drops the phone-number condition. A row matches when either its
				// display name or its number contains the search text, and the name comparison
				// ignores case.
				_where = "(LOWER(" + ContactsContract.Contacts.DISPLAY_NAME + ") LIKE LOWER(?) OR "
								 + DATA1_PROJECTION[0] + " LIKE ?)";
				if (where != null) {
					_where += " AND " + where;
				}
				// The search pattern is bound first, followed by the caller's arguments
				final String pattern = "%" + searchStr + "%";
				// With searchStr "ann" and selectionArgs {"x"}, args becomes {"%ann%", "%ann%",
				// "x"}. That order matches the two LIKE placeholders followed by the caller's own.
				final String[] args = new String[2 + (selectionArgs != null ? selectionArgs.length : 0)];
				args[0] = pattern;
				args[1] = pattern;
				if (selectionArgs != null) {
					System.arraycopy(selectionArgs, 0, args, 2, selectionArgs.length);
				}
				// An exception from this second query is not caught and reaches the caller.
				cursor = resolver.query(ContactsContract.Data.CONTENT_URI,
																new String[] {
																	LOOKUP_PROJECTION[0],
																	DISPLAY_NAME_PROJECTION[0] },
																_where,
																args,
																sortOrder);
			}
		}
		return cursor;
	}

	/**
	 * Counts contacts that have at least one phone number by taking the row count of an _ID-only
	 * query. A null cursor yields 0, and the cursor is closed once it has been counted.
	 */
	public static int countContacts(final Context context) {

		final Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
																														 new String[] { ContactsContract.Contacts._ID },
																														 ContactsContract.Contacts.HAS_PHONE_NUMBER
																														 + "=1",
																														 null, null);
		int i;
		if (cursor == null) {
			i = 0;
		} else {
			i = cursor.getCount();
			cursor.close();
			LogHelper.log("TELEPHONY",
					1,
					"QhContactManager : getTotalContactsCount() returning=" + i);
		}
		return i;
	}

	/**
	 * True when the PhoneLookup filter returns at least one row for the number. A blank number or
	 * a null cursor gives false. The number is URI-encoded, so characters such as '+' or '#' stay
	 * inside the path segment.
	 */
	public static boolean hasContact(final Context context, final String phoneNumber) {

		boolean contactExists = false;
		if (isNotEmpty(phoneNumber)) {
			final ContentResolver resolver = context.getContentResolver();
			final Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
																					 Uri.encode(phoneNumber));
			final Cursor cursor = resolver.query(uri, new String[] { LOOKUP_PROJECTION[0] }, null, null,
																					 null);
			if (cursor != null) {
				final int count = cursor.getCount();
				cursor.close();
				contactExists = count != 0;
			}
		}

		return contactExists;
	}

	/**
	 * Returns every phone number stored under the lookup key, in provider order, and an empty
	 * array when there are none. A blank key or a null cursor gives null.
	 */
	public static String[] getPhoneNumbers(final Context context, final String lookupKey) {

		String[] numbers;
		if (isNotEmpty(lookupKey)) {
			final Cursor cursor = queryPhoneData(context, DATA1_PROJECTION, "mimetype=? AND lookup=?",
																					 lookupKey);
			numbers = cursorToStringArray(cursor);
		} else {
			numbers = null;
		}
		return numbers;
	}

	/**
	 * Returns only the lookup key of the first PhoneLookup match, and null when nothing matches or
	 * the number is blank.
	 */
	public static String getLookupKeyByNumber(final Context context, final String phoneNumber) {

		String lookupKey;
		if (isNotEmpty(phoneNumber)) {
			final Cursor cursor = context.getContentResolver()
					.query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
																			Uri.encode(phoneNumber)),
								 new String[] { LOOKUP_PROJECTION[0] }, null, null, null);
			lookupKey = getFirstString(cursor);
		} else {
			lookupKey = null;
		}
		return lookupKey;
	}

	/**
	 * Same query as getLookupKeyByNumber, but it returns the lookup key of every matching contact.
	 * That can be several when contacts share a number.
	 */
	public static String[] getLookupKeysByNumber(final Context context,
																							 final String phoneNumber) {

		String[] lookupKeys;
		if (isNotEmpty(phoneNumber)) {
			final Cursor cursor = context.getContentResolver()
					.query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
																			Uri.encode(phoneNumber)),
								 new String[] { LOOKUP_PROJECTION[0] }, null, null, null);
			lookupKeys = cursorToStringArray(cursor);
		} else {
			lookupKeys = null;
		}
		return lookupKeys;
	}

	/**
	 * Resolves the number to a lookup key, then reads the name from that contact's phone rows. If
	 * that gives null, it reads the display name straight from PhoneLookup. When no lookup key is
	 * found, null is returned and the direct read is skipped.
	 */
	public static String getDisplayNameByNumber(final Context context, final String phoneNumber) {

		String displayName = null;
		if (isNotEmpty(phoneNumber)) {
			final String lookupKey = getLookupKeyByNumber(context, phoneNumber);

			if (lookupKey != null) {
				displayName = getDisplayName(context, lookupKey);
				if (displayName == null) {
					final Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
																							 Uri.encode(phoneNumber));
					final Cursor cursor = context.getContentResolver().query(uri,
																																	 new String[] { DISPLAY_NAME_PROJECTION[0] },
																																	 null, null, null);
					displayName = getFirstString(cursor);
				}
			}
		}
		return displayName;
	}

	/**
	 * Reads the name from Data rows of phone type, so a contact with no phone number yields null.
	 */
	public static String getDisplayName(final Context context, final String lookupKey) {

		String displayName;
		if (isNotEmpty(lookupKey)) {
			final Cursor cursor = queryPhoneData(context,
																					 DISPLAY_NAME_PROJECTION,
																					 "mimetype=? AND lookup=?",
																					 lookupKey);
			displayName = getFirstString(cursor);
		} else {
			displayName = null;
		}
		return displayName;
	}

	/**
	 * Matches the display name exactly, case and all, among phone rows only, and returns the
	 * lookup key of the first matching row.
	 */
	public static String getLookupKeyByName(final Context context, final String name) {

		String lookupKey;
		if (isNotEmpty(name)) {
			final Cursor cursor = queryPhoneData(context,
																							LOOKUP_PROJECTION,
																							"mimetype=? AND display_name=?",
																							name);
			lookupKey = getFirstString(cursor);
		} else {
			lookupKey = null;
		}
		return lookupKey;
	}

	/**
	 * Resolves the lookup key to the contact _id through CONTENT_LOOKUP_URI, then opens and
	 * decodes that contact's photo stream. It yields null for a blank key, no matching row, an
	 * empty id, a contact without a photo, or a stream BitmapFactory cannot decode.
	 */
	public static Bitmap getContactPhoto(final Context context, final String argLookupKey) {
		Bitmap img = null;
		if (!PhoneNumberChecks.isBlank(argLookupKey)) {
			final ContentResolver resolver = context.getContentResolver();
			final String idStr = "_id";
			final Uri lookupUri = android.net.Uri
					.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, argLookupKey);
			final Cursor cursor = resolver.query(lookupUri, new String[] { idStr }, null, null,
																					 null);
			if (cursor != null) {
				// Closes the cursor before the early return, because no finally block covers this
				// path.
				if (!cursor.moveToFirst() || cursor.getCount() == 0) {
					cursor.close();
					return null;
				} else {
					final String idVal = cursor.getString(0);
					cursor.close();
					if (!TextUtils.isEmpty(idVal)) {
						final Uri contactUri = Uri.withAppendedPath(
																												ContactsContract.Contacts.CONTENT_URI, idVal);
						final InputStream input = ContactsContract.Contacts
								.openContactPhotoInputStream(resolver, contactUri);
						if (input != null) {
							img = BitmapFactory.decodeStream(input);
							try {
								// A failure to close is ignored because the bitmap has already
								// been decoded from the stream.
								input.close();
							} catch (final IOException e) {
								// ignored
							}
						}
					}
				}

			}
		}
		return img;
	}

	/**
	 * True when at least one phone Data row carries this lookup key with a non-blank lookup
	 * column. A blank key gives false without a query.
	 */
	public static boolean hasPhoneNumbers(final Context context, final String lookupKey) {

		boolean hasContact;
		if (isNotEmpty(lookupKey)) {
			final Cursor cursor = queryPhoneData(context,
																					 LOOKUP_PROJECTION,
																					 "mimetype=? AND lookup=?",
																					 lookupKey);
			final String name = getFirstString(cursor);
			hasContact = !PhoneNumberChecks.isBlank(name);
		} else {
			hasContact = false;
		}
		return hasContact;
	}

	/**
	 * Reads the account type of the first raw contact for the id. A contact joined from several
	 * raw contacts reports only that first row. An id of zero or below, or no rows, gives null,
	 * and the column itself can also be null.
	 */
	public static String getAccountType(final Context aContext, final long contactID) {
		String retVal = null;
		if (contactID > 0) {
			final Cursor cursor = aContext.getContentResolver()
					.query(ContactsContract.RawContacts.CONTENT_URI,

								 new String[] { ContactsContract.RawContacts.ACCOUNT_TYPE }, "contact_id=?",
								 new String[] { Long.toString(contactID) }, null);
			if (cursor != null) {
				if (!cursor.moveToFirst()) {
					cursor.close();
				} else {
					retVal = cursor.getString(cursor
																			.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE));
					cursor.close();
				}
			}
		}
		return retVal;
	}

	/**
	 * True only when the provider reports at least one changed row.
	 */
	public static boolean updateContact(final Context context, final Uri uri,
																			final ContentValues values, final String where,
																			final String[] selectionArgs) {

		final ContentResolver resolver = context.getContentResolver();
		return resolver.update(uri, values, where, selectionArgs) > 0;
	}

	/**
	 * Deletes each non-SIM contact one by one and returns true if any deletion removed rows. An
	 * empty id list gives false.
	 */
	public static boolean deleteAllPhoneContacts2(final Context aContext) {
		boolean anySucess = false;
		final ArrayList<Long> ids = getPhoneContactIds(aContext);
		for (final Long id : ids) {
			final boolean success = deleteContactById(aContext, id);
			// Every deletion has already run before the OR, so later contacts are still deleted
			// after an earlier success.
			anySucess = success || anySucess;
		}
		LogHelper.log("TELEPHONY",
				1,
				"QhContactManager : deleteAllPhoneContacts() anySuccess=" + anySucess);
		return anySucess;
	}

	/**
	 * Maps each SIM 1 entry's name to its number. A duplicate name keeps the last number read.
	 * SecurityException is rethrown so that a permission failure reaches the caller. Any other
	 * error is logged, and the entries collected so far are returned.
	 */
	public static HashMap<String, String> getSim1Contacts(final Context context2) {
		LogHelper.log("TELEPHONY",
				3,
				"QhContactManager : getSIM1Contacts()");
		final HashMap<String, String> contacts = new HashMap<String, String>();

		// Only read contacts from SIM 1 when that SIM is present
		
		Cursor cursor = null;
		try {
			if (TelephonyInfo.getInstance2(context2).isSim1Present2()) {
				cursor = context2.getContentResolver().query(SIM_URI, null, null, null, null);

				if (cursor != null) {
					// On an empty cursor moveToFirst leaves it after the last row, so the loop
					// body never runs and the map stays empty.
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						final String name = cursor.getString(cursor
																							 .getColumnIndex("name"));
						final String number = cursor.getString(cursor
																									 .getColumnIndex("number"));
						contacts.put(name, number);
						cursor.moveToNext();
					}
				}
			}
		} catch (final SecurityException e) {
			throw e;
		} catch (final Exception e) {
			LogHelper.log("TELEPHONY",
					5,
					"QhContactManager : getSIM1Contacts() Exception:" + e);
		} finally {
			// The finally block closes the cursor on every path, including the rethrown
			// SecurityException.
			if (cursor != null)
				cursor.close();
		}
		return contacts;
	}

	/**
	 * Same as getSim1Contacts, but it checks SIM 2 presence and gets its cursor from whichever SIM
	 * 2 provider querySim2Cursor finds.
	 */
	public static HashMap<String, String> getSim2Contacts(final Context context) {
		LogHelper.log("TELEPHONY",
				3,
				"QhContactManager : getSIM2Contacts()");
		final HashMap<String, String> contacts = new HashMap<String, String>();

		// Only read contacts from SIM 2 when that SIM is present
		Cursor cursor = null;
		try {
			if (TelephonyInfo.getInstance2(context).isSim2Present2()) {
				cursor = querySim2Cursor(context.getContentResolver());
				if (cursor != null) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						final String name = cursor.getString(cursor
																							 .getColumnIndex("name"));
						final String number = cursor.getString(cursor
																									 .getColumnIndex("number"));
						contacts.put(name, number);
						cursor.moveToNext();
					}
				}
			}
		} catch (final SecurityException e) {
			throw e;
		} catch (final Exception e) {
			LogHelper.log("TELEPHONY",
					5,
					"QhContactManager : getSIM2Contacts() Exception:" + e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return contacts;
	}

	/**
	 * Returns null when getSim2Uri2 finds no usable provider or when the query fails with anything
	 * other than SecurityException, which is rethrown.
	 */
	private static Cursor querySim2Cursor(final ContentResolver resolver) {
		Cursor cursor = null;
		final Uri simUri = getSim2Uri2(resolver);
		if (simUri != null)
			try {
				cursor = resolver.query(simUri, null, null, null, null);
			} catch (final SecurityException se) {
				throw se;
			} catch (final Exception e) {
			}
		return cursor;
	}

	/**
	 * Probes the candidate URIs in a fixed order and returns the first whose query yields a
	 * non-null cursor, or null if none does. A null cursor is turned into an exception so that
	 * control moves to the next candidate. Only the last probe rethrows SecurityException; in the
	 * earlier ones it simply moves the search on.
	 */
	public static Uri getSim2Uri2(final ContentResolver resolver) {
		Uri uri = null;
		Cursor cursor = null;
		try {
			// Try each known SIM 2 URI in turn until one can be queried
			cursor = resolver.query(SIM_SUB2_URI, null, null, null, null);
			if (cursor == null)
				throw new IllegalStateException("Provider not available");
			uri = SIM_SUB2_URI;
		} catch (final Exception e) {
			try {
				cursor = resolver.query(SIM2_URI, null, null, null, null);
				if (cursor == null)
					throw new IllegalStateException("Provider not available");
				uri = SIM2_URI;

			} catch (final Exception e1) {
				try {
					cursor = resolver.query(SIM1_URI, null, null, null, null);
					if (cursor == null)
						throw new IllegalStateException("Provider not available");
					uri = SIM1_URI;
				} catch (final Exception e2) {
					try {
						cursor = resolver.query(SIM_ALT_URI, null, null, null, null);
						if (cursor == null)
							throw new IllegalStateException("Provider not available");
						uri = SIM_ALT_URI;
					} catch (final SecurityException se) {
						throw se;
					} catch (final Exception e3) {
						uri = null;
					}
				}
			}
		} finally {
			// A non-null cursor ends the chain, so this single close covers the one probe cursor
			// that was opened. The caller queries the chosen URI again.
			if (cursor != null)
				cursor.close();
		}
		LogHelper.log("TELEPHONY", 1,
				"QhContactManager : getSim2Uri():" + uri);
		return uri;
	}

	/**
	 * Finds raw contacts whose account type contains "sim" and deletes each by its id, adding up
	 * the rows removed. SQLite LIKE ignores ASCII case, so "SIM" also matches. On an exception the
	 * error is logged and the count so far is returned.
	 */
	public static int deleteAllRawSimContacts2(final Context context) {
		int count = 0;
		final ContentResolver resolver = context.getContentResolver();
		Cursor cursor = null;
		try {
			// Delete from the RawContacts table; the Contacts table is updated
			// from it by the provider
			cursor = resolver.query(ContactsContract.RawContacts.CONTENT_URI,
															new String[] {
																ContactsContract.RawContacts._ID,
																ContactsContract.RawContacts.ACCOUNT_TYPE },
															ContactsContract.RawContacts.ACCOUNT_TYPE
															+ " LIKE '%sim%' ",
															null, null);

			if (cursor == null) {
				return count;
			} else {
				// The cursor starts before the first row, so moveToNext visits every row, and an
				// empty result deletes nothing.
				while (cursor.moveToNext()) {
					final String id = cursor.getString(0);
					count += resolver.delete(ContactsContract.RawContacts.CONTENT_URI,
																	 ContactsContract.RawContacts._ID
																	 + "='" + id + "'", null);
				}
				cursor.close();
			}
		} catch (final Exception e) {
			LogHelper.log("TELEPHONY",
					5,
					"QhContactManager : deleteAllRawSimContacts() Exception:" + e);
			if (cursor != null)
				cursor.close();
		}
		LogHelper.log("TELEPHONY",
				1,
				"QhContactManager : deleteAllRawSimContacts() count:" + count);
		return count;
	}

	/**
	 * Guard used by most lookups. A blank string skips the query and gives the method's empty
	 * result.
	 */
	private static boolean isNotEmpty(final String str) {
		return !PhoneNumberChecks.isBlank(str);
	}

	/**
	 * Collects the ids of all contacts whose first raw contact is not a SIM account. This runs one
	 * extra RawContacts query per contact through getAccountType. SecurityException is rethrown,
	 * and other errors return the ids gathered so far.
	 */
	public static ArrayList<Long> getPhoneContactIds(final Context context) {
		LogHelper.log("TELEPHONY",
				3,
				"QhContactManager : getPhoneContactsIds()");
		final ArrayList<Long> ids = new ArrayList<Long>();
		final ContentResolver resolver = context.getContentResolver();

		Cursor cursor = null;
		try {
			cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI,
																									new String[] { ContactsContract.Contacts._ID },
																									null, null, null);
			if (cursor == null) {
				return ids;
			} else {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					final long id = cursor.getLong(cursor
																						 .getColumnIndex(ContactsContract.Contacts._ID));
					// Skip contacts that belong to a SIM account
					if (!isSimAccount(getAccountType(context, id))) {
						ids.add(id);
					}
					cursor.moveToNext();
				}
				return ids;
			}
		} catch (final SecurityException e) {
			throw e;
		} catch (final Exception e) {
			LogHelper.log("TELEPHONY",
					5,
					"QhContactManager : getPhoneContactsIds() Exception:" + e);
			return ids;
		} finally {
			// Runs after the returns inside try, so the cursor is closed on every path.
			if (cursor != null)
				cursor.close();
		}
	}
	
	/**
	 * A case-insensitive substring test. For example, "Local.SIM" gives true. A null or blank
	 * account type gives false, so contacts without an account are treated as phone contacts.
	 */
	private static boolean isSimAccount(final String accountName) {
		return !PhoneNumberChecks.isBlank(accountName)
						&& accountName.toLowerCase().contains("sim");
	}

	/**
	 * Deletes the contact through its id-based content URI. Returns true only when rows were
	 * removed, and false on any exception.
	 */
	public static boolean deleteContactById(final Context context, final long contactId) {

		boolean success = false;
		try {
			final ContentResolver resolver = context.getContentResolver();

			final Uri contactURI = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
																												contactId);
			final int retVal = resolver.delete(contactURI, null, null);
			if (retVal > 0) {
				success = true;
			}
		} catch (final Exception ex) {
		}
		return success;
	}

	/**
	 * Deletes the rows whose tag and number equal the given values. Returns false when nothing
	 * matches or when the resolver throws.
	 */
	public static boolean deleteSimEntry(final Context context, final Uri uri,
																			 final String displayName, final String phoneNumber) {

		boolean success = false;
		try {
			final ContentResolver resolver = context.getContentResolver();
			final int retVal = resolver.delete(uri, "tag='" + displayName + "' AND number='"
																							+ phoneNumber + "'", null);
			if (retVal > 0) {
				success = true;
			}
		} catch (final Exception ex) {
		}

		return success;
	}

	/**
	 * Binds the first placeholder to the phone MIME type and the second to selectionArg. The
	 * selection must therefore contain exactly two placeholders, with mimetype first. The cursor
	 * is passed on to a helper that closes it.
	 */
	private static Cursor queryPhoneData(final Context argContext,
																			 final String[] projection,
																			 final String selection,
																			 final String selectionArg) {

		return argContext.getContentResolver()
				.query(ContactsContract.Data.CONTENT_URI,
							 projection,
							 selection,
							 new String[] {
								 ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
								 selectionArg },
							 null);
	}

	/**
	 * Returns column 0 of the first row, or null for a null or empty cursor. Any non-null cursor
	 * is closed.
	 */
	private static String getFirstString(final Cursor cursor) {

		String str = null;
		if (cursor != null) {
			if (!cursor.moveToFirst()) {
				cursor.close();
			} else {
				str = cursor.getString(0);
				cursor.close();
			}
		}
		return str;
	}

	/**
	 * Sizes the array from getCount and fills it in cursor order. An empty cursor gives a
	 * zero-length array, a null cursor gives null, and a non-null cursor is closed.
	 */
	private static String[] cursorToStringArray(final Cursor cursor) {

		String[] strArray;
		if (cursor == null) {
			strArray = null;
		} else {
			strArray = new String[cursor.getCount()];
			int pos = 0;
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				strArray[pos] = cursor.getString(0);
				cursor.moveToNext();
				pos++;
			}
			cursor.close();
		}
		return strArray;
	}

	/**
	 * Levels 256, 257 and 258 overwrite the contact's number before deletion, and any other level
	 * deletes straight away. For example, 258 writes the 0-filled string, then the 1-filled
	 * string, then a random string, and then deletes. The result reflects only the final delete,
	 * because update failures are swallowed.
	 */
	public static boolean deleteContact(final Context argContext,
																			final long argContactId,
																			final int argDeleteLevel) {

		boolean success = false;

		try {
			// Overwrite the number according to the delete level before deleting
			switch (argDeleteLevel) {
				case 256:
					updateContactNumber(argContext, randomString(), argContactId);
					break;
				case 257:
					updateContactNumber(argContext, byteFilledString((byte) 0), argContactId);
					updateContactNumber(argContext, byteFilledString((byte) 1), argContactId);
					break;
				case 258:
					updateContactNumber(argContext, byteFilledString((byte) 0), argContactId);
					updateContactNumber(argContext, byteFilledString((byte) 1), argContactId);
					updateContactNumber(argContext, randomString(), argContactId);
					break;
			}
			success = deleteContactById(argContext, argContactId);
		} catch (final Exception e) {

		}
		return success;

	}

	/**
	 * Same level scheme as deleteContact, applied to a SIM entry. The closing delete still matches
	 * on the original tag and number.
	 */
	public static boolean deleteSimEntryByType(final Context argContext,
																						 final Uri argAdncUri,
																						 final String argTag,
																						 final String argNumber,
																						 final int argDeleteLevel) {

		boolean success = false;
		try {
			// Overwrite the entry according to the delete level before deleting
			switch (argDeleteLevel) {
				case 256:
					updateSimEntry(argContext, argAdncUri, randomString(), argTag, argNumber);
					break;
				case 257:
					updateSimEntry(argContext, argAdncUri, byteFilledString((byte) 0), argTag, argNumber);
					updateSimEntry(argContext, argAdncUri, byteFilledString((byte) 1), argTag, argNumber);
					break;
				case 258:
					updateSimEntry(argContext, argAdncUri, byteFilledString((byte) 0), argTag, argNumber);
					updateSimEntry(argContext, argAdncUri, byteFilledString((byte) 1), argTag, argNumber);
					updateSimEntry(argContext, argAdncUri, randomString(), argTag, argNumber);
					break;
			}
			success = deleteSimEntry(argContext, argAdncUri, argTag, argNumber);
		} catch (final Exception e) {

		}
		return success;
	}

	/**
	 * Writes argNumber into both NUMBER and DATA1. The selection matches on contact id alone, so
	 * every Data row of that contact is updated, whatever its MIME type.
	 */
	private static void updateContactNumber(final Context argContext,
																					final String argNumber,
																					final long argContactId) {

		final Uri uri = ContactsContract.Data.CONTENT_URI;
		try {
			final ContentValues values = new ContentValues();
			// Update Number
			values.put(Phone.NUMBER, argNumber);
			values.put(Phone.DATA1, argNumber);
			updateContact(argContext, uri, values, ContactsContract.Data.CONTACT_ID
																						 + " = ?", new String[] { Long.toString(argContactId) });
		} catch (final Exception e) {

		}
	}

	/**
	 * Sends the current tag and number plus newTag and newNumber, both set to the same filler
	 * string. The selection arguments bind argTag and argNumber.
	 */
	private static void updateSimEntry(final Context argContext, final Uri argSimUri,
																		 final String argData, final String argTag, final String argNumber) {
		try {

			final ContentValues values = new ContentValues();
			values.put("tag", argTag);
			values.put("number", argNumber);
			// Update Number
			values.put("newTag", argData);
			values.put("newNumber", argData);

			updateContact(argContext, argSimUri, values, "name = ? and number = ?", new String[] {
				argTag,
				argNumber });
		} catch (final Exception e) {

		}
	}

	/**
	 * Twenty bytes from a freshly created Random are decoded with the platform default charset.
	 * The resulting String length can differ from 20 when the bytes do not form valid characters.
	 */
	private static String randomString() {
		final byte[] bytes = new byte[20];
		final Random random = new Random();
		random.nextBytes(bytes);
		return new String(bytes);
	}

	/**
	 * Twenty copies of arg are decoded with the default charset. For example, arg 1 gives twenty
	 * U+0001 characters under UTF-8.
	 */
	private static String byteFilledString(final byte arg) {
		final byte[] bytes = new byte[20];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = arg;
		}
		return new String(bytes);
	}
}
