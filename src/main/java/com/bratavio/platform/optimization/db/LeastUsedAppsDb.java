package com.bratavio.platform.optimization.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.logging.LogHelper;

/**
 * Static helpers over one table with one row per package name. Each call fetches the database from
 * OptDbHelper, and errors are logged rather than thrown.
 */
public class LeastUsedAppsDb {
	/**
	 * creates a table in the database.
	 */
	public static void createTable() {
		log(1,"Creating database");
		// UNIQUE on the package column allows at most one row per package, and IF NOT EXISTS makes
		// repeated calls harmless.
		String strNewDb =
				"CREATE TABLE IF NOT EXISTS " + LeastUsedAppsDbConstants.TABLE_NAME + " ( " + LeastUsedAppsDbConstants.COLUMN_PACKAGE_NAME
						+ " TEXT NOT NULL UNIQUE, " + LeastUsedAppsDbConstants.COLUMN_COUNT + " INTEGER DEFAULT 0 );";
		try {
			DatabaseWrapper db = OptDbHelper.getInstance().getDatabase();
			db.execSQL(strNewDb);
		} catch (Exception ex) {
			logError(5,"Error creating table",ex);
		}
	}

	/**
	 * gets the usage count of an application.
	 * 
	 * @param packageName
	 *            - the package name of the application whose usage count you want to get.
	 * @return the usage count of the application, or 0 if there is no entry or an error occurs.
	 */
	public static long getUsageCount(String packageName) {
		Cursor cursor = null;
		long appCount = 0;
		try {
			DatabaseWrapper db = OptDbHelper.getInstance().getDatabase();
			cursor =
					db.query(true, LeastUsedAppsDbConstants.TABLE_NAME, null, LeastUsedAppsDbConstants.COLUMN_PACKAGE_NAME + "=?",
							new String[] { packageName }, null, null, null, null);
			if (cursor != null) {
				// Only the first row is read; the UNIQUE package column allows no second match.
				if (cursor.moveToNext()) {
					int index = cursor.getColumnIndex(LeastUsedAppsDbConstants.COLUMN_COUNT);
					appCount = cursor.getLong(index);
					log(1,"App count: " + appCount);
				} else {
					log(5,"No entry found for package name: " + packageName);
				}
			} else {
				log(5,"Got null cursor in app usage count for package=" + packageName);
			}
		} catch (Exception ex) {
			logError(5,"Error in getting App count for package name: " + packageName,ex);
		} finally {
			// Closing in finally releases the cursor even when reading the column throws.
			if (cursor != null) {
				cursor.close();
			}
		}
		return appCount;
	}

	/**
	 * increments application usage count.
	 * 
	 * @param packageName
	 *            - package name of the application whose usage count needs to be increased.
	 */
	public static void incrementUsageCount(String packageName) {
		// A missing row and a read error both give 0 here. Example: stored 4 becomes 5 and takes
		// the update path, while no row becomes 1 and takes the insert path.
		long count = getUsageCount(packageName);
		count++;
		log(1,"Increasing count for package name: " + packageName + " , count: " + count);
		DatabaseWrapper db = null;
		try {
			db = OptDbHelper.getInstance().getDatabase();
			long ret = -1;
			ContentValues values = new ContentValues();
			values.put(LeastUsedAppsDbConstants.COLUMN_PACKAGE_NAME, packageName);
			values.put(LeastUsedAppsDbConstants.COLUMN_COUNT, count);
			// a count of 1 means there was no row for this package yet
			if (count == 1) {
				ret = db.insert(LeastUsedAppsDbConstants.TABLE_NAME, values);
			} else {
				ret = db.update(LeastUsedAppsDbConstants.TABLE_NAME, values, LeastUsedAppsDbConstants.COLUMN_PACKAGE_NAME + "=?", packageName);
			}
			if (ret == -1) {
				log(5,"Failed to insert count for package: " + packageName);
			}
		} catch (Exception ex) {
			logError(1,"Error inserting count for package: " + packageName,ex);
		}
	}

	/**
	 * copies the database table into the given database.
	 * 
	 * @param context
	 *            - the application context.
	 * @param copyDb
	 *            - the {@link DatabaseWrapper} object for the copy of the table.
	 */
	public static void copyTable(Context context, DatabaseWrapper copyDb) {
		log(1,"Copying table " + LeastUsedAppsDbConstants.TABLE_NAME);
		try {
			DatabaseWrapper db = OptDbHelper.getInstance().getDatabase();
			db.copyTable(context, copyDb, LeastUsedAppsDbConstants.TABLE_NAME, true);
		} catch (Exception ex) {
			logError(5,"Error copying table: " + LeastUsedAppsDbConstants.TABLE_NAME,ex);
		}
	}
	private static void log(int severity,String message) {
		LogHelper.log("OPTIMIZATION",severity, "LeastUsedAppsDb: " + message);
	}
	private static void logError(int severity,String desc,Exception ex) {
		LogHelper.logException("OPTIMIZATION",severity, "LeastUsedAppsDb: " + desc, ex);
	}
}
