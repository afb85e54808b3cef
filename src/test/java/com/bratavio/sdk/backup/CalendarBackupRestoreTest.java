package com.bratavio.sdk.backup;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Back up now and restore of the calendar: an event of the phone's calendar goes to the loopback
 * backup server and, once deleted on the phone, comes back with its title and times.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarBackupRestoreTest {

	private BackupServerStandIn server;
	private Context context;
	static final Map<String, List<ContentValues>> tables = new HashMap<>();

	/** Calendar provider tables (calendars, events, attendees, reminders) with "col=value" AND selections. */
	public static class FakeCalendarProvider extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		private static List<ContentValues> table(Uri uri) {
			String name = uri.getPathSegments().get(0);
			if (!tables.containsKey(name)) {
				tables.put(name, new ArrayList<ContentValues>());
			}
			return tables.get(name);
		}
		private static boolean matches(ContentValues row, String selection, String[] args) {
			if (selection == null) {
				return true;
			}
			int arg = 0;
			for (String term : selection.split(" AND ")) {
				String[] parts = term.split("=");
				String wanted = "?".equals(parts[1].trim()) ? args[arg++] : parts[1].trim();
				String value = row.getAsString(parts[0].trim());
				if (!wanted.equals(value == null ? "0" : value)) {
					return false;
				}
			}
			return true;
		}
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			List<ContentValues> rows = table(uri);
			String[] columns = projection != null ? projection : new String[] { "_id" };
			MatrixCursor cursor = new MatrixCursor(columns);
			for (ContentValues row : rows) {
				if (matches(row, selection, args)) {
					Object[] values = new Object[columns.length];
					for (int c = 0; c < columns.length; c++) {
						values[c] = row.get(columns[c]);
					}
					cursor.addRow(values);
				}
			}
			return cursor;
		}
		@Override public Uri insert(Uri uri, ContentValues values) {
			List<ContentValues> rows = table(uri);
			ContentValues row = new ContentValues(values);
			row.put("_id", rows.size() + 1);
			rows.add(row);
			return Uri.withAppendedPath(uri, Integer.toString(rows.size()));
		}
		@Override public int delete(Uri uri, String selection, String[] args) {
			int count = table(uri).size();
			table(uri).clear();
			return count;
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Before
	public void setUp() throws Exception {
		tables.clear();
		Robolectric.setupContentProvider(FakeCalendarProvider.class, CalendarContract.AUTHORITY);
		context = RuntimeEnvironment.getApplication();
		ContentValues calendar = new ContentValues();
		calendar.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Personal");
		calendar.put(CalendarContract.Calendars.VISIBLE, "1");
		context.getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, calendar);
		server = new BackupServerStandIn();
		SdkCore.initialize(context, "TEST-PRODUCT-KEY", server.start(), true);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void eventBackedUpThenDeletedIsRestored() throws Exception {
		backUpOneEvent("Dentist");
		assertEquals(1, server.storedCount(2));

		tables.get("events").clear();
		BackupInput restore = new BackupInput(4, 3);
		restore.setInputTypes(new int[] { 0, 1, 0, 0, 0, 0 });
		SdkEntry.startScanAlt(context, restore, null);

		List<ContentValues> events = tables.get("events");
		assertEquals(1, events.size());
		assertEquals("Dentist", events.get(0).getAsString(CalendarContract.Events.TITLE));
		assertEquals(Long.valueOf(1700000000000L), events.get(0).getAsLong(CalendarContract.Events.DTSTART));
	}

	@Test
	public void eventOfCalendarWithoutDisplayNameIsBackedUp() throws Exception {
		tables.get("calendars").get(0).remove(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME);
		backUpOneEvent("Dentist");

		assertEquals(1, server.storedCount(2));
	}

	@Test
	public void eventWhoseAccentedTitleIsEditedIsBackedUpAgain() throws Exception {
		BackupInput backup = backUpOneEvent("Caf\u00e9");
		assertEquals(1, server.storedCount(2));

		tables.get("events").get(0).put(CalendarContract.Events.TITLE, "Caf\u00e8");
		SdkEntry.startScan(context, backup, null);

		assertEquals(2, server.storedCount(2));
	}

	/** Inserts one event into calendar 1 and backs the calendars up; returns the backup input. */
	private BackupInput backUpOneEvent(String title) throws Exception {
		ContentValues event = new ContentValues();
		event.put(CalendarContract.Events.CALENDAR_ID, 1);
		event.put(CalendarContract.Events.TITLE, title);
		event.put(CalendarContract.Events.DTSTART, 1700000000000L);
		event.put(CalendarContract.Events.DTEND, 1700003600000L);
		event.put(CalendarContract.Events.DELETED, 0);
		context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);

		BackupInput backup = new BackupInput(1, 2);
		backup.setInputTypes(new int[] { 0, 1, 0, 0, 0, 0 });
		SdkEntry.verifyDevice(context, false, true, backup);
		SdkEntry.startScan(context, backup, null);
		return backup;
	}
}
