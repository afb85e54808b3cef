/*
 * Stores push requests as rows of the Push table in the database that PushDbHelper hands out, and
 * maps them to and from PushEntry objects. createTable and copyTable are static and fetch the
 * database themselves. The instance methods use a static handle that the private constructor fills
 * when getInstance first builds the singleton. Lookups build a where clause as text and pass it to
 * queryEntry for a single row or to queryEntries for a list, and the status column holds
 * PushStatus labels. update and delete find one row by its pushId, so the entry should first come
 * from insert or from a query.
 */
package com.bratavio.platform.rdm.push.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.bratavio.java.deviceapi.PushEntry;
import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.rdm.push.PushStatus;

import java.util.ArrayList;

public class PushDatabase {

	/**
	 * Lazily created singleton; getInstance builds it on the first call and returns the same
	 * object afterwards.
	 */
	private static PushDatabase instance = null;

	/**
	 * Static handle used by every instance method; it is set only by the constructor, so call
	 * getInstance before any instance method.
	 */
	private static DatabaseWrapper database = null;

	private PushDatabase() {
		database = PushDbHelper.getInstance().getDatabase();
	}

	public static PushDatabase getInstance() {
		if (instance == null) {
			instance = new PushDatabase();
		}
		return instance;
	}

	/**
	 * pushId auto-increments so insert can hand the new key back, and date falls back to 0 when a
	 * row leaves it out.
	 */
	public static void createTable() {
		DatabaseWrapper db = PushDbHelper.getInstance().getDatabase();
		String DATABASE_CREATE = "create table if not exists "
				+ "Push"
				+ " ("
				+ "pushId"
				+ " integer primary key AUTOINCREMENT,"
				+ "requestType"
				+ " text,"
				+ "requestValue"
				+ " text,"
				+ "requestToken"
				+ " text,"
				+ "status"
				+ " text,"
				+ "errorCode"
				+ " text,"
				+ "date"
				+ " integer default 0,"
				+ "responseValue"
				+ " text" + ");";

		db.execSQL(DATABASE_CREATE);
	}

	/**
	 * Copies the Push table from oldDatabase into push.db; any exception is logged at level 5 and
	 * swallowed, so the caller carries on.
	 */
	public static void copyTable(Context context, DatabaseWrapper oldDatabase) {
		LogHelper.log("PUSH NOTIFICATION", 1,
				"PushDatabase: Copying table Push");

		try {
			DatabaseWrapper database = PushDbHelper.getInstance().getDatabase();
			database.copyTable(context, oldDatabase, "Push", true);
		} catch (Exception e) {
			LogHelper.log("PUSH NOTIFICATION", 5,
					"PushDatabase: Error copying table: Push: " + e);
		}
	}

	/**
	 * Status is stored as its PushStatus label. The row id that the wrapper's insert returns is
	 * written back with setPushId, so later update and delete calls can find the row.
	 */
	public synchronized void insert(PushEntry entry) {

		// Create a new row of values to insert.
		ContentValues initialValues = new ContentValues(6);

		// Assign values for each column.
		initialValues.put("requestType",
				entry.getRequestType());

		initialValues.put("requestValue",
				entry.getRequestValue());

		initialValues.put("requestToken",
				entry.getRequestToken());

		initialValues.put("status", entry.getStatus()
				.getLabel());

		initialValues.put("errorCode",
				entry.getErrorCode());

		initialValues.put("date", entry.getDate());

		entry.setPushId(database.insert("Push", initialValues));

	}

	// Doubles single quotes so the value stays inside its SQL string literal
	private static String escapeSql(String value) {
		// A null value becomes the text null, so it matches rows whose column holds that word, not
		// SQL NULL; for example O'Brien becomes O''Brien.
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Matches requestType and status label, escaping both; only the first matching row is
	 * returned, or null if none matches.
	 */
	public PushEntry findEntry(String requestType, String requestStatus) {

		String where = "requestType" + "='" + escapeSql(requestType)
				+ "'" + " AND " + "status" + "='"
				+ escapeSql(requestStatus) + "'";
		return queryEntry(where);

	}

	/**
	 * Like the two-argument form, but the row must also have the given requestValue.
	 */
	public PushEntry findEntry(String requestType, String requestValue,
			String requestStatus) {
		String where = "requestType" + "='" + escapeSql(requestType)
				+ "'" + " AND " + "requestValue" + "='"
				+ escapeSql(requestValue) + "'" + " AND " + "status"
				+ "='" + escapeSql(requestStatus) + "'";
		return queryEntry(where);
	}

	/**
	 * Returns the first row with this token, or null.
	 */
	public PushEntry findEntryByToken(String requestToken) {
		String where = "requestToken" + "='"
				+ escapeSql(requestToken) + "'";
		return queryEntry(where);
	}

	/**
	 * Runs a distinct query over all columns and turns only the first row into a PushEntry. It
	 * returns null when no row matches or when any step throws, for example when
	 * PushStatus.valueOf cannot resolve the stored status text. The finally block closes the
	 * cursor on every path, including the early return.
	 */
	private synchronized PushEntry queryEntry(String where) {

		PushEntry entry = null;
		Cursor cursor = null;
		try {
			cursor = database.query(true, "Push", null, where,
					null, null, null, null, null);
			// If the query gives no cursor, entry stays null and null is returned.
			if (cursor != null) {
				if (cursor.getCount() == 0) {
					return null;
				}
				cursor.moveToFirst();
				long id = cursor.getLong(cursor
						.getColumnIndex("pushId"));
				String requestType = cursor.getString(cursor
						.getColumnIndex("requestType"));

				String requestValue = cursor.getString(cursor
						.getColumnIndex("requestValue"));

				String requestToken = cursor.getString(cursor
						.getColumnIndex("requestToken"));

				String status = cursor.getString(cursor
						.getColumnIndex("status"));
				String errorCode = cursor.getString(cursor
						.getColumnIndex("errorCode"));

				long date = cursor.getLong(cursor
						.getColumnIndex("date"));

				String responseValue = cursor.getString(cursor
						.getColumnIndex("responseValue"));
				entry = new PushEntry(id, requestType, requestValue,
						requestToken, PushStatus.valueOf(status), errorCode,
						date, responseValue);
			}
		} catch (Exception e) {
			LogHelper.log("QH_DATABASE", 5,
					"PushDatabse.getPushEntry(): Exception: " + e);
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return entry;
	}

	/**
	 * Finished means the status label is SUCCESS or FAILED.
	 */
	public ArrayList<PushEntry> getFinishedEntries() {

		String where = "status" + "='"
				+ PushStatus.SUCCESS.getLabel() + "'" + " OR "
				+ "status" + "='"
				+ PushStatus.FAILED.getLabel() + "'";

		return queryEntries(where);
	}

	/**
	 * Pending covers NOTIFIED and IN_PROGRESS, so getInProgressEntries returns a subset of this
	 * list.
	 */
	public ArrayList<PushEntry> getPendingEntries() {
		String where = "status" + "='"
				+ PushStatus.NOTIFIED.getLabel() + "'" + " OR "
				+ "status" + "='"
				+ PushStatus.IN_PROGRESS.getLabel() + "'";
		return queryEntries(where);
	}

	public ArrayList<PushEntry> getInProgressEntries() {
		String status = PushStatus.IN_PROGRESS.getLabel();
		// The label comes from PushStatus and not from a caller, so it is concatenated without
		// escapeSql.
		String where = "status" + "='" + status + "'";
		return queryEntries(where);
	}

	/**
	 * The clause is used as given, so callers must escape any values they put in it. The method
	 * never returns null: it returns an empty list when nothing matches. After an exception, rows
	 * read before the failure stay in the list, so the result can be partial.
	 */
	public synchronized ArrayList<PushEntry> queryEntries(String where) {

		ArrayList<PushEntry> entries = new ArrayList<PushEntry>();
		Cursor cursor = null;

		try {
			cursor = database.query(true, "Push", null, where,
					null, null, null, null, null);

			if (cursor != null) {

				if (cursor.getCount() == 0) {
					return entries;
				}

				cursor.moveToFirst();

				// A do-while is used because moveToFirst already points at the first row; the loop
				// ends when moveToNext returns false after the last row.
				do {

					long id = cursor.getLong(cursor
							.getColumnIndex("pushId"));
					String requestType = cursor.getString(cursor
							.getColumnIndex("requestType"));
					String requestValue = cursor
							.getString(cursor
									.getColumnIndex("requestValue"));
					String requestToken = cursor
							.getString(cursor
									.getColumnIndex("requestToken"));

					String status = cursor.getString(cursor
							.getColumnIndex("status"));
					String errorCode = cursor.getString(cursor
							.getColumnIndex("errorCode"));
					long date = cursor.getLong(cursor
							.getColumnIndex("date"));

					String responseValue = cursor
							.getString(cursor
									.getColumnIndex("responseValue"));

					PushEntry pponsEntry = new PushEntry(id, requestType,
							requestValue, requestToken,
							PushStatus.valueOf(status), errorCode, date,
							responseValue);

					entries.add(pponsEntry);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			LogHelper.log("QH_DATABASE", 5,
					"PushDatabse.getAllEntries(): Exception: " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return entries;
	}

	/**
	 * Overwrites every stored column of the row with the entry's pushId, including responseValue,
	 * and returns the changed-row count from the wrapper, at most one since pushId is the primary
	 * key.
	 */
	public long update(PushEntry entry) {

		// Create the where clause. In our case, our update only had one match
		// criteria, and primary key identifier.
		String where = "pushId" + "=" + entry.getPushId();

		ContentValues values = new ContentValues();

		values.put("requestType", entry.getRequestType());
		values.put("requestValue", entry.getRequestValue());

		values.put("requestToken", entry.getRequestToken());

		values.put("status", entry.getStatus().getLabel());
		values.put("errorCode", entry.getErrorCode());

		values.put("date", entry.getDate());

		values.put("responseValue",
				entry.getResponseValue());

		return database.update("Push", values, where, null);
	}

	/**
	 * Removes only the Push row keyed by the entry's pushId and returns the deleted-row count.
	 */
	public long delete(PushEntry entry) {

		// Create the where clause.
		String where = "pushId" + "=" + entry.getPushId();

		return database.delete("Push", where, null);
	}

	/**
	 * Returns the total row count, or -1 when rawQuery gives no cursor.
	 */
	public int count() {
		int count = -1;
		String strQuery = "select count(*) from " + "Push";
		Cursor cursor = database.rawQuery(strQuery, (String[]) null);

		if (cursor != null) {
			cursor.moveToFirst();
			count = cursor.getInt(0);
			cursor.close();
		}
		return count;
	}
}
