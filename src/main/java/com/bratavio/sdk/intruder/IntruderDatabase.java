package com.bratavio.sdk.intruder;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.logging.LogHelper;

import java.util.ArrayList;

/**
 * The "Intruders" table of "Gallery.db": one row per captured intruder image, grouped by the
 * folder of the feature that asked for it (".Vault", ".App Access", ...). Lists are newest first.
 */
class IntruderDatabase {

	private static final String TABLE = "Intruders";
	private static final String COL_ID = "_id";
	private static final String COL_FOLDER = "folder";
	private static final String COL_PATH = "filePath";
	private static final String COL_TIME = "timestamp";
	private static final String COL_APP_NAME = "appName";
	private static final String COL_PACKAGE = "packageName";

	private static IntruderDatabase instance;

	static synchronized IntruderDatabase getInstance(Context context) {
		if (instance == null)
			instance = new IntruderDatabase();
		return instance;
	}

	private IntruderDatabase() {
	}

	private DatabaseWrapper getDatabase(Context context) {
		return GalleryDbHelper.getInstance().getDatabase(context);
	}

	void createTable(Context context) {
		getDatabase(context).execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (" + COL_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + COL_FOLDER + " TEXT, " + COL_PATH + " TEXT, "
				+ COL_TIME + " INTEGER, " + COL_APP_NAME + " TEXT, " + COL_PACKAGE + " TEXT)");
	}

	long insert(Context context, ImageInfo info) {
		ContentValues values = new ContentValues();
		values.put(COL_FOLDER, info.folder);
		values.put(COL_PATH, info.filePath);
		values.put(COL_TIME, info.timestamp);
		values.put(COL_APP_NAME, info.appName);
		values.put(COL_PACKAGE, info.appPackageName);
		long id = getDatabase(context).insert(TABLE, values);
		info.recordId = id;
		return id;
	}

	ArrayList<ImageInfo> getIntruderList(Context context, String folder) {
		return getIntruderList(context, folder, -1);
	}

	/**
	 * A limit below 1 returns every row of the folder.
	 */
	ArrayList<ImageInfo> getIntruderList(Context context, String folder, int limit) {
		ArrayList<ImageInfo> list = new ArrayList<ImageInfo>();
		Cursor cursor = null;
		try {
			cursor = getDatabase(context).query(false, TABLE, null, COL_FOLDER + "=?", new String[] {folder},
					null, null, COL_TIME + " DESC, " + COL_ID + " DESC", limit > 0 ? String.valueOf(limit) : null);
			while (cursor != null && cursor.moveToNext()) {
				ImageInfo info = new ImageInfo();
				info.recordId = cursor.getLong(cursor.getColumnIndex(COL_ID));
				info.folder = cursor.getString(cursor.getColumnIndex(COL_FOLDER));
				info.filePath = cursor.getString(cursor.getColumnIndex(COL_PATH));
				info.timestamp = cursor.getLong(cursor.getColumnIndex(COL_TIME));
				info.appName = cursor.getString(cursor.getColumnIndex(COL_APP_NAME));
				info.appPackageName = cursor.getString(cursor.getColumnIndex(COL_PACKAGE));
				list.add(info);
			}
		} catch (Exception e) {
			LogHelper.logException("INTRUDER_VIEW", 5, "IntruderDatabase : getIntruderList ", e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return list;
	}

	/**
	 * Deletes the row with the given record id.
	 */
	boolean deleteEntry(Context context, long recordId) {
		try {
			return getDatabase(context).delete(TABLE, COL_ID + "=?", String.valueOf(recordId)) > 0;
		} catch (Exception e) {
			LogHelper.logException("INTRUDER_VIEW", 5, "IntruderDatabase : deleteEntry ", e);
			return false;
		}
	}

	boolean deleteAll(Context context) {
		try {
			getDatabase(context).delete(TABLE, null);
			return true;
		} catch (Exception e) {
			LogHelper.logException("INTRUDER_VIEW", 5, "IntruderDatabase : deleteAll ", e);
			return false;
		}
	}
}
