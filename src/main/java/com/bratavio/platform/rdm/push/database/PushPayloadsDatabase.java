/*
 * Stores payload rows in the PushPayloads table of push.db, each tied to a Push row through its
 * pushId column. Like PushDatabase, its static createTable and copyTable fetch the database from
 * PushDbHelper, while the instance methods share a static handle set when getInstance first builds
 * the singleton. Entries are added with insert, read back together for one pushId, and removed one
 * at a time by payloadId.
 */
package com.bratavio.platform.rdm.push.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.bratavio.java.deviceapi.PushPayloadEntry;
import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.logging.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class PushPayloadsDatabase {

	private static PushPayloadsDatabase instance = null;

	/**
	 * Shared by the instance methods and set only by the constructor, so getInstance must run
	 * first.
	 */
	private static DatabaseWrapper database = null;

	private PushPayloadsDatabase() {
		database = PushDbHelper.getInstance().getDatabase();
	}

	public static PushPayloadsDatabase getInstance() {
		if (instance == null) {
			instance = new PushPayloadsDatabase();
		}
		return instance;
	}

	public static void createTable() {
		DatabaseWrapper db = PushDbHelper.getInstance().getDatabase();
		// responseType defaults to 0 when a row leaves it out; pushId is a plain integer column
		// that holds the owning Push row's key.
		String DATABASE_CREATE = "create table if not exists "
				+ "PushPayloads" + " ("
				+ "payloadId"
				+ " integer primary key AUTOINCREMENT,"
				+ "pushId" + " integer,"
				+ "responseType"
				+ " integer default 0,"
				+ "payload" + " text);";

		db.execSQL(DATABASE_CREATE);
	}

	public static void copyTable(Context context, DatabaseWrapper oldDatabase) {
		LogHelper.log("PUSH NOTIFICATION", 1,
				"PushPayloadsDatabase: Copying table PushPayloads");

		try {
			DatabaseWrapper database = PushDbHelper.getInstance().getDatabase();
			database.copyTable(context, oldDatabase, "PushPayloads", true);
		} catch (Exception e) {
			LogHelper.log("PUSH NOTIFICATION", 5,
					"PushPayloadsDatabase: Error copying table: PushPayloads: " + e);
		}
	}

	public void insert(PushPayloadEntry entry) {

		ContentValues initialValues = new ContentValues(4);

		initialValues.put("pushId", entry.getPushId());

		initialValues.put("responseType", entry.getResponseType());

		initialValues.put("payload", entry.getPayload());

		// The generated payloadId is written back into the entry so delete can target this row
		// later.
		entry.setPayloadId(database.insert("PushPayloads", initialValues));

	}

	/**
	 * The numeric pushId needs no escaping. It returns an empty list, never null, when nothing
	 * matches or the query throws, and it can be partial when a later row fails.
	 */
	public List<PushPayloadEntry> getPushPayloads(long pushId) {
		List<PushPayloadEntry> entries = new ArrayList<PushPayloadEntry>();

		String where = "pushId" + "=" + pushId;
		Cursor cursor = null;

		try {
			cursor = database.query(true, "PushPayloads", null, where,
					null, null, null, null, null);

			if (cursor != null) {

				if (cursor.getCount() == 0) {
					return entries;
				}

				cursor.moveToFirst();

				// A do-while is used because moveToFirst already points at the first row; the loop
				// stops after the last row when moveToNext returns false.
				do {

					long id = cursor.getLong(cursor.getColumnIndex("payloadId"));
					long req_id = cursor.getLong(cursor
							.getColumnIndex("pushId"));

					int responseType = cursor.getInt(cursor
							.getColumnIndex("responseType"));

					String payload = cursor.getString(cursor
							.getColumnIndex("payload"));

					PushPayloadEntry entry = new PushPayloadEntry(id, req_id, responseType, payload);

					entries.add(entry);

				} while (cursor.moveToNext());
				cursor.close();
			}
		} catch (Exception e) {
			LogHelper.log("QH_DATABASE", 5,
					"PushPayloadsDatabase.getPushPayloads(): Exception: " + e);
		} finally {

			if (cursor != null) {
				cursor.close();
			}
		}
		return entries;
	}

	/**
	 * Deletes the single payload with this entry's payloadId and returns the deleted-row count.
	 */
	public long delete(PushPayloadEntry entry) {

		String where = "payloadId" + "=" + entry.getPayloadId();

		return database.delete("PushPayloads", where, null);
	}
}
