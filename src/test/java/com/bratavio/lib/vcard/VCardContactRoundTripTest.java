package com.bratavio.lib.vcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Contacts are written out as vCard text for the backup and read back into the contacts provider
 * on restore (lib/vcard through VCardSupport, as sdk/backup's CalendarAdapter and
 * CalendarIdResolver call it).
 */
@RunWith(RobolectricTestRunner.class)
public class VCardContactRoundTripTest {

	private Context context;
	private ContentResolver resolver;

	@Before
	public void setUp() {
		Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
		context = RuntimeEnvironment.getApplication();
		resolver = context.getContentResolver();
	}

	private int addContact(String given, String family, String mobile, String email) {
		Uri raw = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues());
		long rawId = ContentUris.parseId(raw);
		ContentValues name = new ContentValues();
		name.put("raw_contact_id", rawId);
		name.put("mimetype", "vnd.android.cursor.item/name");
		name.put("data2", given);
		name.put("data3", family);
		resolver.insert(ContactsContract.Data.CONTENT_URI, name);
		ContentValues phone = new ContentValues();
		phone.put("raw_contact_id", rawId);
		phone.put("mimetype", "vnd.android.cursor.item/phone_v2");
		phone.put("data1", mobile);
		phone.put("data2", "2");
		resolver.insert(ContactsContract.Data.CONTENT_URI, phone);
		if (email != null) {
			ContentValues mail = new ContentValues();
			mail.put("raw_contact_id", rawId);
			mail.put("mimetype", "vnd.android.cursor.item/email_v2");
			mail.put("data1", email);
			mail.put("data2", "1");
			resolver.insert(ContactsContract.Data.CONTENT_URI, mail);
		}
		return (int) rawId;
	}

	@Test
	public void contactsBackedUpAsVcardAreRestoredEqual() {
		int first = addContact("Ada", "Lovelace", "+15550001", "ada@example.org");
		int second = addContact("Alan", "Turing", "+15550002", null);

		// Backup reads every contact in turn from the open cursor.
		VCardSupport.init(context);
		assertEquals(2, VCardSupport.count());
		String vcard1 = VCardSupport.readEntry(-1, context).toVCard();
		String vcard2 = VCardSupport.readEntry(-1, context).toVCard();
		assertNull(VCardSupport.readEntry(-1, context));
		VCardSupport.release();

		assertTrue(vcard1.contains("N:Lovelace;Ada;;;;\r\n"));
		assertTrue(vcard1.contains("TEL;TYPE=OTHER;CELL:+15550001\r\n"));
		assertTrue(vcard1.contains("EMAIL;TYPE=HOME:ada@example.org\r\n"));
		assertTrue(vcard2.contains("TEL;TYPE=OTHER;CELL:+15550002\r\n"));

		// The phone loses its contacts, then the backup is restored.
		resolver.delete(ContactsContract.RawContacts.CONTENT_URI, null, null);
		assertFalse(VCardSupport.isSupported(context, Integer.toString(first)));

		int restored1 = VCardSupport.lookupType(vcard1, context);
		int restored2 = VCardSupport.lookupType(vcard2, context);
		assertTrue(restored1 > 0 && restored2 > 0);

		assertEquals(vcard1, VCardSupport.readString(restored1, context));
		assertEquals(vcard2, VCardSupport.readString(restored2, context));
		assertTrue(VCardSupport.isSupported(context, Integer.toString(restored2)));
		assertFalse(second == restored2);
	}

	@Test
	public void restoringOverAnExistingContactReplacesIt() {
		int id = addContact("Grace", "Hopper", "+15550003", null);
		String vcard = VCardSupport.readString(id, context);
		assertNotNull(vcard);

		int replaced = VCardSupport.lookupTypeAt(vcard, id, context);

		assertTrue(replaced > 0);
		assertFalse(VCardSupport.isSupported(context, Integer.toString(id)));
		assertEquals(vcard, VCardSupport.readString(replaced, context));
	}

	@Test
	public void contactPhotoIsRestoredUnchanged() {
		int id = addContact("Ada", "Lovelace", "+15550001", null);
		ContentValues photo = new ContentValues();
		photo.put("raw_contact_id", id);
		photo.put("mimetype", "vnd.android.cursor.item/photo");
		photo.put("data15", new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 16, 'J', 'F', 'I', 'F' });
		resolver.insert(ContactsContract.Data.CONTENT_URI, photo);
		String vcard = VCardSupport.readString(id, context);
		assertTrue(vcard, vcard.contains("PHOTO;"));

		resolver.delete(ContactsContract.RawContacts.CONTENT_URI, null, null);
		int restored = VCardSupport.lookupType(vcard, context);

		assertTrue(restored > 0);
		assertEquals(vcard, VCardSupport.readString(restored, context));
	}

	@Test
	public void contactWithoutDataGivesNoVcard() {
		Uri raw = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues());
		assertNull(VCardSupport.readString((int) ContentUris.parseId(raw), context));
		assertNull(VCardSupport.readString(999, context));
	}
}
