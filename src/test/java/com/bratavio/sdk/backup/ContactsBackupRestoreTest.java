package com.bratavio.sdk.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract;

import com.bratavio.lib.vcard.FakeContactsProvider;
import com.bratavio.lib.vcard.VCardSupport;
import com.bratavio.sdk.backup.model.BackupInput;
import com.bratavio.sdk.backup.model.BackupResult;
import com.bratavio.standin.backupserver.BackupServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Back up now (B1), restore (B2) and delete (B3) of contacts through the backup SDK the backup screen drives
 * (SdkEntry.verifyDevice, startScan, startScanAlt), against the loopback backup server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsBackupRestoreTest {

	private BackupServerStandIn server;
	private Context context;
	private ContentResolver resolver;

	@Before
	public void setUp() throws Exception {
		Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
		context = RuntimeEnvironment.getApplication();
		resolver = context.getContentResolver();
		server = new BackupServerStandIn();
		SdkCore.initialize(context, "TEST-PRODUCT-KEY", server.start(), true);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private long addContact(String given, String family, String mobile) {
		long rawId = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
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
		return rawId;
	}

	private static BackupInput contactsOnly(int operation) {
		BackupInput input = new BackupInput(1, operation);
		input.setInputTypes(new int[] { 1, 0, 0, 0, 0, 0 });
		return input;
	}

	@Test
	public void contactsBackedUpThenDeletedAreRestored() throws Exception {
		long first = addContact("Ada", "Lovelace", "+15550001");
		long second = addContact("Alan", "Turing", "+15550002");
		String vcard1 = VCardSupport.readString((int) first, context);
		String vcard2 = VCardSupport.readString((int) second, context);

		BackupResult init = SdkEntry.verifyDevice(context, false, true, contactsOnly(2));
		assertNotNull(init);
		BackupResult backup = SdkEntry.startScan(context, contactsOnly(2), null);
		assertNotNull(backup);
		assertEquals(2, server.storedCount(1));

		resolver.delete(ContactsContract.RawContacts.CONTENT_URI, null, null);
		assertEquals(0, count());

		BackupResult restore = SdkEntry.startScanAlt(context, contactsOnly(3), null);
		assertNotNull(restore);
		assertEquals(2, count());
		java.util.Set<String> restored = new java.util.HashSet<>();
		VCardSupport.init(context);
		for (int i = 0; i < 2; i++) {
			restored.add(VCardSupport.readEntry(-1, context).toVCard());
		}
		VCardSupport.release();
		assertTrue(restored.contains(vcard1));
		assertTrue(restored.contains(vcard2));
	}

	@Test
	public void deletingTheContactsBackupEmptiesItOnTheServer() throws Exception {
		addContact("Grace", "Hopper", "+15550003");
		SdkEntry.verifyDevice(context, false, true, contactsOnly(2));
		SdkEntry.startScan(context, contactsOnly(2), null);
		assertEquals(1, server.storedCount(1));

		BackupResult delete = SdkEntry.startScanLegacy(context, contactsOnly(4), null);

		assertNotNull(delete);
		assertEquals(0, server.storedCount(1));
	}

	private int count() {
		VCardSupport.init(context);
		int count = VCardSupport.count();
		VCardSupport.release();
		return count;
	}
}
