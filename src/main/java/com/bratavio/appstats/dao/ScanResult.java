/*
 * Keeps a table of per-app check status in the shared database from DatabaseHelper. The first
 * ScanResult built in the process fetches the helper and creates the table. Later instances reuse
 * the static helper and skip table creation. Every database operation here opens through the
 * helper and closes again, so the helper's reference count stays balanced. Table and column names
 * come from decoding shifted literals at run time.
 */
package com.bratavio.appstats.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.bratavio.cloudscan.DebugFlags;
import com.bratavio.cloudscan.Logger;
import com.bratavio.cloudscan.util.CharShifter;

public class ScanResult {

	private CharShifter decoder;
	/**
	 * Shared by all instances; a non-null value marks that the table setup has already run in this
	 * process.
	 */
	private static DatabaseHelper cacheHelper = null;
	public ScanResult(Context context) {
		decoder = new CharShifter();
		if (cacheHelper == null) {
			cacheHelper = DatabaseHelper.getInstance(context);
			this.createTable();
		}
	}

	/**
	 * @brief creates check status table
	 * @return true if the table creation statement succeeded
	 */

	public boolean createTable() {
		SQLiteDatabase db = cacheHelper.openDatabase();
		// Column names are decoded at run time, and the composite primary key covers two of them.
		// Because of IF NOT EXISTS, running this again on an existing table changes nothing.
		String createCommand = "CREATE TABLE IF NOT EXISTS "
				+ decoder.shiftString("FlhgnWwewys", 3, 4) + "(" + decoder.shiftString("DtsQG5", 3, 4)
				+ " TEXT," + decoder.shiftString("DtsRdqe", 3, 4) + " TEXT," + decoder.shiftString("SojRdqe", 3, 4) + " TEXT,"
				+ decoder.shiftString("YiuwlsqRdqe", 3, 4) + " TEXT," + decoder.shiftString("DtsGdxhkrvy", 3, 4)
				+ " INTEGER NOT NULL DEFAULT 0," + decoder.shiftString("VsxvfiLD", 3, 4)
				+ " INTEGER NOT NULL DEFAULT 1," + decoder.shiftString("DtsWwewys", 3, 4)
				+ " INTEGER NOT NULL DEFAULT 0," + decoder.shiftString("PeoRdqe", 3, 4) + " TEXT,"
				+ decoder.shiftString("PeoX|te", 3, 4) + " INTEGER NOT NULL DEFAULT 0,"
				+ decoder.shiftString("UisWfsue", 3, 4) + " INTEGER NOT NULL DEFAULT 0,"
				+ decoder.shiftString("YyoWfsue", 3, 4) + " INTEGER NOT NULL DEFAULT -1,"
				+ decoder.shiftString("YyoMgPlwt", 3, 4) + " TEXT,"
				+ "PRIMARY KEY (" + decoder.shiftString("SojRdqe", 3, 4) + " , " + decoder.shiftString("YiuwlsqRdqe", 3, 4) + "))";
		try {
			db.execSQL(createCommand);

			return true;
		} catch (SQLiteException e) {
			if (DebugFlags.debugEnabled == true) {

				try {
					Logger.writeLog("Exception while creating CheckStatus table : " + e);
				} catch (Exception e1) {
					e1.printStackTrace();
				}

			}
			return false;
		} finally {
			// Runs on success and on failure, matching the openDatabase call above.
			cacheHelper.closeDatabase();
		}

	}

	/**
	 * @brief Method to handle ClearCacheRecord handler
	 * @return true if any record was deleted
	 */
	// Clear Cache flow
	public synchronized boolean deleteRecords() {
		boolean bResult;
		if (DebugFlags.debugEnabled == true) {
			if (DebugFlags.traceEnabled == true) {
				try {
					Logger.writeLog("CheckStatusDAO::deleteCacheRecord: Enter");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		SQLiteDatabase db = null;
		db = cacheHelper.openDatabase();

		

		// Executing delete from db
		if (db.delete(decoder.shiftString("FlhgnWwewys", 3, 4), null, null) == 0) {
			if (DebugFlags.debugEnabled == true) {
				try {
					Logger.writeLog("CheckStatusDAO::deleteCacheRecord() : db.delete() returned 0");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			bResult = false;

			// Both branches close once to match the single open.
			cacheHelper.closeDatabase();

		} else {
			bResult = true;
			cacheHelper.closeDatabase();
		

			if (DebugFlags.debugEnabled == true) {
				if (DebugFlags.traceEnabled == true) {
					try {
						Logger.writeLog("CheckStatusDAO::deleteCacheRecord: Exit");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		return bResult;

	}

}
