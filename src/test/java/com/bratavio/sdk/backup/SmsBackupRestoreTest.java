package com.bratavio.sdk.backup;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.bratavio.sdk.backup.model.BackupInput;
import com.bratavio.standin.backupserver.BackupServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Back up now and restore of SMS: the phone's messages go to the loopback backup server and, once
 * deleted on the phone, come back without duplicates.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsBackupRestoreTest {

	private BackupServerStandIn server;
	private Context context;
	static final List<ContentValues> messages = new ArrayList<>();

	/** content://sms holding the test's messages; the SIM (sms/icc) is empty. */
	public static class FakeSmsProvider extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			if (uri.getPath() != null && uri.getPath().startsWith("/icc")) {
				return cursor;
			}
			for (int i = 0; i < messages.size(); i++) {
				ContentValues row = messages.get(i);
				if (args != null && args.length == 3 && !(args[0].equals(row.getAsString("address"))
						&& args[1].equals(row.getAsString("date")) && args[2].equals(row.getAsString("body")))) {
					continue;
				}
				Object[] values = new Object[projection.length];
				for (int c = 0; c < projection.length; c++) {
					values[c] = "_id".equals(projection[c]) ? Integer.valueOf(i + 1) : row.get(projection[c]);
				}
				cursor.addRow(values);
			}
			return cursor;
		}
		@Override public Uri insert(Uri uri, ContentValues values) {
			messages.add(new ContentValues(values));
			return Uri.withAppendedPath(uri, Integer.toString(messages.size()));
		}
		@Override public int delete(Uri uri, String selection, String[] args) {
			int count = messages.size();
			messages.clear();
			return count;
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Before
	public void setUp() throws Exception {
		messages.clear();
		Robolectric.setupContentProvider(FakeSmsProvider.class, "sms");
		context = RuntimeEnvironment.getApplication();
		server = new BackupServerStandIn();
		SdkCore.initialize(context, "TEST-PRODUCT-KEY", server.start(), true);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static void addMessage(String address, long date, String body) {
		ContentValues row = new ContentValues();
		row.put("address", address);
		row.put("date", date);
		row.put("body", body);
		row.put("type", 1);
		row.put("read", 1);
		messages.add(row);
	}

	@Test
	public void messagesBackedUpThenDeletedAreRestoredOnce() throws Exception {
		addMessage("+15550001", 1700000000000L, "See you at eight");
		addMessage("+15550002", 1700000060000L, "Code 4711");
		BackupInput backup = new BackupInput(1, 2);
		backup.setInputTypes(new int[] { 0, 0, 1, 0, 0, 0 });
		SdkEntry.verifyDevice(context, false, true, backup);
		SdkEntry.startScan(context, backup, null);
		assertEquals(2, server.storedCount(3));

		messages.clear();
		BackupInput restore = new BackupInput(4, 3);
		restore.setInputTypes(new int[] { 0, 0, 1, 0, 0, 0 });
		SdkEntry.startScanAlt(context, restore, null);
		SdkEntry.startScanAlt(context, restore, null);

		Set<String> bodies = new HashSet<>();
		for (ContentValues row : messages) {
			bodies.add(row.getAsString("address") + " " + row.getAsLong("date") + " " + row.getAsString("body"));
		}
		assertEquals(2, messages.size());
		assertEquals(new HashSet<>(Arrays.asList("+15550001 1700000000000 See you at eight",
				"+15550002 1700000060000 Code 4711")), bodies);
	}

	@Test
	public void newMessageBeforeABackedUpLastOneIsBackedUpOnlyOnce() throws Exception {
		addMessage("+15550001", 1700000000000L, "See you at eight");
		addMessage("+15550002", 1700000060000L, "Code 4711");
		BackupInput backup = new BackupInput(1, 2);
		backup.setInputTypes(new int[] { 0, 0, 1, 0, 0, 0 });
		SdkEntry.verifyDevice(context, false, true, backup);
		SdkEntry.startScan(context, backup, null);
		assertEquals(2, server.storedCount(3));

		// A new message takes the first one's place; the last one (same id) is already backed up.
		messages.clear();
		addMessage("+15550003", 1700000120000L, "Running late");
		addMessage("+15550002", 1700000060000L, "Code 4711");
		SdkEntry.startScan(context, backup, null);
		SdkEntry.startScan(context, backup, null);

		assertEquals(3, server.storedCount(3));
	}
}
