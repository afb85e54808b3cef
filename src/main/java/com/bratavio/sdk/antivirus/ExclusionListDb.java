package com.bratavio.sdk.antivirus;

import android.content.ContentValues;
import android.database.Cursor;

import com.bratavio.lib.logging.LogHelper;

/**
 * 
 * Accessor class to the DAO layer.
 * 
 */
class ExclusionListDb {

	/**
	 * Adds the entry to exclusion entry list.
	 * 
	 * @param type
	 *            - entry added as File/package.
	 * @param data
	 *            - full path in case of file.
	 * @return long - id of the added row, or -1 on failure.
	 */
	public static long addExcludedEntry(int type, String data) {
		// Stays -1 when the database call throws, including when getDatabase() returns null
		// because it was never opened.
		long res = -1;
		try {
			ContentValues values = new ContentValues();
			values.put("data", data);
			values.put("type", type);
			res = ScanDbController.getDatabase().insert("ExclusionList", values);
		} catch (Exception e) {
			LogHelper.logException("AntivirusSDK", 5, "ExclusionListDb"
					+ "addExcludedEntry()", e);
		}
		return res;
	}

	/**
	 * removes the entry from exclusion entry list.
	 * 
	 * @param type
	 *            - entry added as File/package.
	 * @param data
	 *            - full path in case of file.
	 * @return long - result of the removal, or -1 on failure.
	 */
	public static long removeExcludedEntry(int type, String data) {
		long res = -1;
		try {
			// Only rows matching both type and data are removed.
			res = ScanDbController.getDatabase().delete("ExclusionList", "type=? and data=?", new String[]{
					String.valueOf(type), data});
		} catch (Exception e) {
			LogHelper.logException("AntivirusSDK", 5, "ExclusionListDb"
					+ "removeExcludedEntry()", e);
		}
		return res;
	}

	/**
	 * Function to get all exclusion entry list
	 * 
	 * @param types
	 *            - entry needs to filtered by types like, File/package.
	 * @return Cursor - All excluded entry list with types, or null on failure.
	 */
	public static Cursor getAllExcludedEntries(int... types) {
		// Types are joined with OR, e.g. {1, 2} gives "type=1 OR type=2". Null means no filter, so
		// all rows are returned; an empty array leaves the clause as an empty string.
		String whereClause = null;
		if (null != types) {
			whereClause = "";
			for (int i = 0; i < types.length; i++) {
				if (i == 0) {
					whereClause = whereClause + "type=" + types[i];
				} else {
					whereClause = whereClause + " OR type=" + types[i];
				}
			}
		}
		Cursor cursor = null;
		try {
			// The first argument requests distinct rows. The caller owns the returned cursor and
			// must close it.
			cursor = ScanDbController.getDatabase().query(true, "ExclusionList", null, whereClause, null,
					null, null, null, null);
		} catch (Exception e) {
			LogHelper.logException("AntivirusSDK", 5, "ExclusionListDb"
					+ "getAllExcludedEntries()", e);
		}
		return cursor;
	}
}
