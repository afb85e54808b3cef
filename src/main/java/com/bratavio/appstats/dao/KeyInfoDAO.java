/*
 * Stores and reads back the three text values of a KeyInfo object in one SQLite table whose names
 * come from stringDecoder.shiftString at run time. The first constructor call, while the shared
 * static dbHelper is null, sets the helper and creates the table; no row is seeded, so
 * lookupKeyInfo returns false until insertKeyInfo has run. Each method opens the database through
 * dbHelper and closes it before returning. tempPath, indexPath and filePath map to the same three
 * columns in both insert and lookup.
 */
package com.bratavio.appstats.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.bratavio.cloudscan.DebugFlags;
import com.bratavio.cloudscan.Logger;
import com.bratavio.cloudscan.util.CharShifter;

import java.io.IOException;

public class KeyInfoDAO {
	private CharShifter stringDecoder = new CharShifter();
	/**
	 * Shared by every KeyInfoDAO instance and set only by the first constructor call that finds it
	 * null.
	 */
	private static DatabaseHelper dbHelper = null;

	/***
	 * constructor initializes databasehelper.
	 * 
	 * @param context
	 */
	public KeyInfoDAO(Context context) {
		if (KeyInfoDAO.dbHelper == null) {
			dbHelper = DatabaseHelper.getInstance(context);
			// create database table
			createTable();

		}
	}

	/**
	 * create table if not exists
	 */
	public boolean createTable() {
		SQLiteDatabase db = dbHelper.openDatabase();
		// All three columns are TEXT with no key or constraint, so duplicate and null values are
		// accepted.
		String CREATE_REPEATING_TASK_TABLE = "CREATE TABLE IF NOT EXISTS "
				+ stringDecoder.shiftString("Ni|Mqjo", 3, 4)
				+ "("
				+ stringDecoder.shiftString("KeqhvldohGh", 3, 4) + " TEXT,"
				+ stringDecoder.shiftString("VmjrLD", 3, 4) + " TEXT,"
				+ stringDecoder.shiftString("SyeOhy", 3, 4) + " TEXT" + ")";
		try {
			db.execSQL(CREATE_REPEATING_TASK_TABLE);
		} catch (SQLiteException e) {
			if (DebugFlags.debugEnabled != false) {
				try {
					Logger.writeLog("Exception while creating KeyInfo table : "
							+ e);
				} catch (IOException e1) {
					e1.printStackTrace();
				}

			}

			// Only a failed CREATE returns false; the finally block still closes the database.
			return false;

		} finally {
			dbHelper.closeDatabase();
		}
		return true;
	}

	/**
	 * Inserts a row into KeyInfo table
	 * 
	 * @param KeyInfo
	 *            object containing values to be inserted
	 * @return true if successful, false otherwise
	 */
	public boolean insertKeyInfo(KeyInfo dbKeyinfo) {
		if (DebugFlags.debugEnabled != false && DebugFlags.traceEnabled != false) {
			try {
				Logger.writeLog("KeyInfoDAO::insertKeyInfo: Enter");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		boolean bRet = false;
		// Null is rejected before the database is opened, so nothing needs closing on this path.
		if (dbKeyinfo == null) {
			if (DebugFlags.debugEnabled != false) {
				try {
					Logger.writeLog("KeyInfoDAO::insertKeyInfo : dbVersionInfo is null");
				} catch (IOException e1) {
					e1.printStackTrace();
				}

			}
			return bRet;
		}

		SQLiteDatabase db = dbHelper.openDatabase();

		ContentValues values = new ContentValues();
		// A null field is stored as SQL NULL; these column names must match those used in
		// createTable and lookupKeyInfo.
		values.put(stringDecoder.shiftString("KeqhvldohGh", 3, 4), dbKeyinfo.tempPath);
		values.put(stringDecoder.shiftString("VmjrLD", 3, 4), dbKeyinfo.indexPath);
		values.put(stringDecoder.shiftString("SyeOhy", 3, 4), dbKeyinfo.filePath);
		// Each call appends a new row, while lookupKeyInfo reads only the first row the query
		// returns, which need not be the newest.
		long val = db.insert(stringDecoder.shiftString(
				"Ni|Mqjo", 3, 4), null, values);

		if (-1 == val) {
			if (DebugFlags.debugEnabled != false) {
				try {
					Logger.writeLog("KeyInfoDAO::insertKeyInfo : db.insert() returned -1");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			dbHelper.closeDatabase();

		} else {
			bRet = true;
			dbHelper.closeDatabase();
			if (DebugFlags.debugEnabled != false && DebugFlags.traceEnabled != false) {
				try {
					Logger.writeLog("KeyInfoDAO::insertKeyInfo: Exit");
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		return bRet;

	}

	/**
	 * Reads the first row of the KeyInfo table
	 * 
	 * @param dbKeyInfo
	 *            object which will receive the values
	 * @return true if successful, false otherwise
	 */
	public boolean lookupKeyInfo(KeyInfo dbKeyInfo) {
		if (DebugFlags.debugEnabled != false && DebugFlags.traceEnabled != false) {
			try {
				Logger.writeLog("KeyInfoDAO::lookupKeyInfo: Enter");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		if (dbKeyInfo == null) {
			if (DebugFlags.debugEnabled != false) {
				try {
					Logger.writeLog("KeyInfoDAO::lookupKeyInfo : dbVersionInfo is null");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return false;
		}
		String selectQuery = "SELECT  * FROM "
				+ stringDecoder.shiftString("Ni|Mqjo", 3,
						4);
		SQLiteDatabase db = dbHelper.openDatabase();
		Cursor cursor = null;

		try {
			cursor = db.rawQuery(selectQuery, null);
			// With no rows, false is returned and dbKeyInfo is left unchanged; finally still
			// closes the cursor and the database.
			if (!cursor.moveToFirst()) {
				return false;
			}
			// Each field is read by column name, so the column order in the table does not matter.
			dbKeyInfo.tempPath = cursor
					.getString(cursor
							.getColumnIndex(stringDecoder.shiftString(
									"KeqhvldohGh", 3,
									4)));
			dbKeyInfo.indexPath = cursor
					.getString(cursor
							.getColumnIndex(stringDecoder.shiftString(
									"VmjrLD", 3,
									4)));
			dbKeyInfo.filePath = cursor
					.getString(cursor
							.getColumnIndex(stringDecoder.shiftString(
									"SyeOhy", 3,
									4)));

		} catch (SQLiteException e) {
			if (DebugFlags.debugEnabled != false) {
				try {
					Logger.writeLog("SQLiteException : " + e);
				} catch (IOException e1) {
					e1.printStackTrace();
				}

			}

			// An SQL error returns false; fields assigned before the error remain in dbKeyInfo.
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}

			dbHelper.closeDatabase();
		}
		if (DebugFlags.debugEnabled != false && DebugFlags.traceEnabled != false) {
			try {
				Logger.writeLog("KeyInfoDAO::lookupKeyInfo: Exit");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		return true;
	}

}
