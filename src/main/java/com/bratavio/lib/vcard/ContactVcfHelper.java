package com.bratavio.lib.vcard;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.bratavio.lib.logging.LogHelper;

import java.util.HashMap;

/**
 * Reads contacts from the contacts provider into VCardContact entries, one at a time over a
 * cursor that setUpCursor opens and close releases, and holds the escaping and group helpers the
 * vCard reader and writer share. The cursor is kept for the class, so VCardSupport can open it with
 * one instance and read with another.
 */
class ContactVcfHelper {

	private static Cursor contactCursor;
	/** Group titles to group row ids, filled by initGroups. */
	private static final HashMap<String, String> groupIds = new HashMap<String, String>();

	private static final String[] DATA_COLUMNS = { ContactsContract.Data.MIMETYPE,
			"data1", "data2", "data3", "data4", "data5", "data6", "data7", "data8", "data9", "data10",
			ContactsContract.Data.RAW_CONTACT_ID };

	/** Opens the list of all contacts, ordered by id. Any cursor still open is closed first. */
	void setUpCursor(Context ctx) {
		close();
		try {
			contactCursor = ctx.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
					new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.STARRED },
					null, null, ContactsContract.Contacts._ID + " ASC");
		} catch (SecurityException secExp) {
			throw secExp;
		} catch (Exception e) {
			LogHelper.log("CONTACT_VCF", 5, "ContactVcfHelper: setUpCursor failed " + e);
			contactCursor = null;
		}
	}

	void close() {
		if (contactCursor != null) {
			contactCursor.close();
			contactCursor = null;
		}
	}

	/** Number of contacts in the open cursor, 0 when none is open. */
	int getCount() {
		return contactCursor == null ? 0 : contactCursor.getCount();
	}

	/**
	 * Index -1 reads the contact at the next row of the open cursor; any other value reads the
	 * contact with that id. Returns null when there is no such contact.
	 */
	VCardContact getContactData2(int indx, Context ctx) {
		int contactId;
		int starred = 0;
		if (indx == -1) {
			if (contactCursor == null || !contactCursor.moveToNext()) {
				return null;
			}
			contactId = contactCursor.getInt(0);
			starred = contactCursor.getInt(1);
		} else {
			Cursor c = ctx.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
					new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.STARRED },
					ContactsContract.Contacts._ID + "=?", new String[] { Integer.toString(indx) }, null);
			if (c == null) {
				return null;
			}
			try {
				if (!c.moveToFirst()) {
					return null;
				}
				contactId = c.getInt(0);
				starred = c.getInt(1);
			} finally {
				c.close();
			}
		}
		VCardContact entry = new VCardContact(contactId);
		entry.setStarred(starred);
		readData(entry, contactId, ctx.getContentResolver());
		return entry;
	}

	private void readData(VCardContact entry, int contactId, ContentResolver resolver) {
		Cursor c = resolver.query(ContactsContract.Data.CONTENT_URI, DATA_COLUMNS,
				ContactsContract.Data.CONTACT_ID + "=?", new String[] { Integer.toString(contactId) }, null);
		if (c == null) {
			return;
		}
		long rawContactId = -1;
		StringBuilder groups = null;
		try {
			while (c.moveToNext()) {
				String mime = c.getString(0);
				String[] d = new String[11];
				for (int i = 1; i <= 10; i++) {
					d[i] = c.getString(i);
				}
				if (rawContactId == -1) {
					rawContactId = c.getLong(11);
				}
				if (mime == null) {
					continue;
				}
				switch (mime) {
				case "vnd.android.cursor.item/name":
					entry.setName(d[2], d[3], d[5], d[4], d[6], d[7], d[8], d[9]);
					break;
				case "vnd.android.cursor.item/phone_v2":
					entry.addPhone(d[1], d[2], d[3]);
					break;
				case "vnd.android.cursor.item/email_v2":
					entry.addEmail(d[1], d[3], d[2]);
					break;
				case "vnd.android.cursor.item/organization":
					entry.addOrganization(d[1], d[2], d[3], d[4], d[5], d[9], d[6]);
					break;
				case "vnd.android.cursor.item/postal-address_v2":
					entry.addAddress(d[2], d[3], d[4], d[5], d[6], d[7], d[8], d[9], d[10]);
					break;
				case "vnd.android.cursor.item/im":
					entry.addIm(d[1], d[5], d[6]);
					break;
				case "vnd.android.cursor.item/nickname":
					entry.addNickname(d[1]);
					break;
				case "vnd.android.cursor.item/website":
					entry.addWebsite(d[1]);
					break;
				case "vnd.android.cursor.item/note":
					entry.addNote(d[1]);
					break;
				case "vnd.android.cursor.item/sip_address":
					entry.setSipAddress(d[1]);
					break;
				case "vnd.android.cursor.item/contact_event":
					// 3 is the birthday and 1 the anniversary type, as persistContact2 writes them.
					if ("3".equals(d[2])) {
						entry.setBirthday(d[1]);
					} else if ("1".equals(d[2])) {
						entry.setAnniversary(d[1]);
					}
					break;
				case "vnd.android.cursor.item/group_membership":
					String title = getGroupTitle(d[1], resolver);
					if (title != null) {
						groups = (groups == null) ? new StringBuilder() : groups.append(';');
						groups.append(title);
					}
					break;
				case "vnd.android.cursor.item/photo":
					entry.setPhoto(readPhoto(resolver, contactId));
					break;
				default:
					break;
				}
			}
		} finally {
			c.close();
		}
		if (groups != null) {
			entry.setGroups(groups.toString());
		}
		if (rawContactId != -1) {
			readAccount(entry, rawContactId, resolver);
		}
	}

	private byte[] readPhoto(ContentResolver resolver, int contactId) {
		Cursor c = resolver.query(ContactsContract.Data.CONTENT_URI, new String[] { "data15" },
				ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?",
				new String[] { Integer.toString(contactId), "vnd.android.cursor.item/photo" }, null);
		if (c == null) {
			return null;
		}
		try {
			return c.moveToFirst() ? c.getBlob(0) : null;
		} finally {
			c.close();
		}
	}

	private void readAccount(VCardContact entry, long rawContactId, ContentResolver resolver) {
		Cursor c = resolver.query(ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, rawContactId),
				new String[] { ContactsContract.RawContacts.ACCOUNT_NAME, ContactsContract.RawContacts.ACCOUNT_TYPE },
				null, null, null);
		if (c == null) {
			return;
		}
		try {
			// setAccount needs a type, so an entry without one keeps no account.
			if (c.moveToFirst() && c.getString(1) != null) {
				entry.setAccount(c.getString(0), c.getString(1));
			}
		} finally {
			c.close();
		}
	}

	private static String getGroupTitle(String groupRowId, ContentResolver resolver) {
		if (groupRowId == null) {
			return null;
		}
		Cursor c = resolver.query(ContactsContract.Groups.CONTENT_URI, new String[] { ContactsContract.Groups.TITLE },
				ContactsContract.Groups._ID + "=?", new String[] { groupRowId }, null);
		if (c == null) {
			return null;
		}
		try {
			return c.moveToFirst() ? escapeSemicolon(c.getString(0)) : null;
		} finally {
			c.close();
		}
	}

	/** True when a contact with the id given as text exists. */
	static boolean hasContact(String contactId, Context ctx) {
		if (contactId == null) {
			return false;
		}
		Cursor c = ctx.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
				new String[] { ContactsContract.Contacts._ID }, ContactsContract.Contacts._ID + "=?",
				new String[] { contactId }, null);
		if (c == null) {
			return false;
		}
		try {
			return c.getCount() > 0;
		} finally {
			c.close();
		}
	}

	/** Deletes the raw contacts of a contact; true when any was deleted. */
	static boolean deleteContact(int contactId, Context ctx) {
		int rows = ctx.getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI,
				ContactsContract.RawContacts.CONTACT_ID + "=?", new String[] { Integer.toString(contactId) });
		return rows > 0;
	}

	/** Loads the titles and ids of the existing groups. */
	static void initGroups(Context ctx) {
		synchronized (groupIds) {
			groupIds.clear();
			Cursor c = ctx.getContentResolver().query(ContactsContract.Groups.CONTENT_URI,
					new String[] { ContactsContract.Groups._ID, ContactsContract.Groups.TITLE }, null, null, null);
			if (c == null) {
				return;
			}
			try {
				while (c.moveToNext()) {
					if (c.getString(1) != null) {
						groupIds.put(c.getString(1), c.getString(0));
					}
				}
			} finally {
				c.close();
			}
		}
	}

	/** Undoes the escaping a group title got in X-GROUP and trims it. */
	static String cleanGroupName(String name) {
		if (name == null) {
			return null;
		}
		return unescapeSemicolon(name).trim();
	}

	/** Id of the group with this title, creating the group when there is none. */
	static String getOrCreateGroupId(String name, Context ctx) {
		synchronized (groupIds) {
			String id = groupIds.get(name);
			if (id != null) {
				return id;
			}
			ContentValues values = new ContentValues();
			values.put(ContactsContract.Groups.TITLE, name);
			values.put(ContactsContract.Groups.GROUP_VISIBLE, 1);
			Uri uri = ctx.getContentResolver().insert(ContactsContract.Groups.CONTENT_URI, values);
			if (uri == null) {
				return null;
			}
			id = Long.toString(ContentUris.parseId(uri));
			groupIds.put(name, id);
			return id;
		}
	}

	/** ";" becomes "\;". Null stays null. */
	static String escapeSemicolon(String s) {
		return s == null ? null : s.replace(";", "\\;");
	}

	static String unescapeSemicolon(String s) {
		return s == null ? null : s.replace("\\;", ";");
	}

	/** Line breaks become "\n" so that a value stays on one vCard line. Null stays null. */
	static String escapeNewline(String s) {
		return s == null ? null : s.replace("\r\n", "\n").replace("\n", "\\n");
	}

	static String unescapeNewline(String s) {
		return s == null ? null : s.replace("\\n", "\n");
	}
}
