/*
 * Keeps a record of two integers in one SQLite table whose table and column names are built at run
 * time by stringDecoder.shiftString. The first construction, while the shared static dbHelper is
 * null, creates the table and seeds a zero row; later instances reuse that helper. Every method
 * pairs dbHelper.openDatabase with dbHelper.closeDatabase before it returns, and ValuePair carries
 * the two integers in and out, first and second going to the two columns. Failures come back as
 * false and are logged through Logger only when DebugFlags.debugEnabled is set.
 */
package com.bratavio.appstats.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.bratavio.cloudscan.DebugFlags;
import com.bratavio.cloudscan.Logger;
import com.bratavio.cloudscan.ValuePair;
import com.bratavio.cloudscan.util.CharShifter;

import java.io.IOException;

/*
 * This class has logic for interactions with version table
 */
public class DbVersionDao {
	
	/**
	 * Every name is produced by shiftString with arguments 3 and 4; create, insert, update and
	 * lookup must pass the same inputs to reach the same table and columns.
	 */
	private CharShifter stringDecoder = new CharShifter();

	/**
	 * Static, so all instances share one helper; it is set only by the first constructor call that
	 * finds it null.
	 */
	private static DatabaseHelper dbHelper = null;
	/***
	 * constructor initializes databasehelper.
     * @param context 
	 */

	public DbVersionDao(Context context){
		// Only the first construction creates and seeds the table; later constructions skip
		// createTable entirely.
		if (DbVersionDao.dbHelper == null) {
			dbHelper = DatabaseHelper.getInstance(context);
			// create database table
			createTable();
			
		}
	}
	/**
	 * create table if not exists
	 */
	public boolean createTable() {
		boolean bRet = false;
		SQLiteDatabase db = dbHelper.openDatabase();
		String c = "CREATE TABLE IF NOT EXISTS "
				+ stringDecoder.shiftString("GfYiuwlsqGkeqke",3,4) + "(" + stringDecoder.shiftString("FpheqQdpVxdxxwYiuwlsn",3,4)
				+ " INTEGER," + stringDecoder.shiftString("Xrnrr{qWwewyvZhvvmrn",3,4) + " INTEGER"
				+ ")";
		try {
			db.execSQL(c);
		} catch (SQLiteException e) {
			if (DebugFlags.debugEnabled != false) {
				try {
					Logger.writeLog("Exception while creating DbVersionChange table : "
							+ e);
				} catch (IOException e1) {
					e1.printStackTrace();
				}

			}
			// A failed CREATE is the only path that returns false; the finally block still closes
			// the database first.
			return bRet;

		} finally {
			// Closed before seeding because the lookup and insert below each open and close the
			// database themselves.
			dbHelper.closeDatabase();
		}
		// Seeds a row with both values set to 0 when the table has no row yet.
		ValuePair version = new ValuePair();
		// lookupDbVersionChange returns true when any row exists, so an existing row is kept and
		// no second row is added; only an empty table is seeded.
		if (lookupDbVersionChange(version)) {
			return true;
		}
		version.setFirst(0);
		version.setSecond(0);
		// A failed seed insert is only logged; createTable still returns true below.
		bRet = insertDbVersionChange(version);
		if (bRet == false) {
			if (DebugFlags.debugEnabled != false) {
				try {
					Logger.writeLog("DbVersionDAO::createTable: insertDBVersionChange() failed");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return true;

	}
	/**
	 * Inserts a row into Version table
	 * 
	 * @param ValuePair
	 *            object containing values to be inserted
	 * @return true if successful, false otherwise
	 */
	public boolean insertDbVersionChange(ValuePair value) {
		if (DebugFlags.debugEnabled != false && DebugFlags.traceEnabled != false) {
			try {
				Logger.writeLog("DbVersionDAO::insertDBVersionChange: Enter");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		boolean bRet = false;
		// A null pair is rejected before the database is opened, so this path needs no close.
		if (value == null ) {
			if (DebugFlags.debugEnabled != false) {
				try {
					Logger.writeLog("DbVersionDAO::insertDBVersionChange : dbVersionInfo is null");
				} catch (IOException e1) {
					e1.printStackTrace();
				}

			}
			return bRet;
		}
		SQLiteDatabase db = dbHelper.openDatabase();
		ContentValues values = new ContentValues();
		values.put(stringDecoder.shiftString("FpheqQdpVxdxxwYiuwlsn",3,4), value.getFirst());
		values.put(stringDecoder.shiftString("Xrnrr{qWwewyvZhvvmrn",3,4), value.getSecond());
		// insert returns the new row id, or -1 on error; each call adds a row, and
		// lookupDbVersionChange reads only the first row returned.
		long val = db.insert(stringDecoder.shiftString("GfYiuwlsqGkeqke",3,4), null, values);

		if (-1 == val) {
			if (DebugFlags.debugEnabled != false) {
				try {
					Logger.writeLog("DbVersionDAO::insertDBVersionChange : db.insert() returned -1");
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
					Logger.writeLog("DbVersionDAO::insertDBVersionChange: Exit");
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		return bRet;

	}
	/**
	 * Updates a row in DB version Table
	 * 
	 * @param ValuePair
	 *            object containing values to be updated
	 * @return true if successful, false otherwise
	 */
	public boolean updateDbVersionChange(ValuePair value) {
		if (DebugFlags.debugEnabled != false && DebugFlags.traceEnabled != false) {
			try {
				Logger.writeLog("DbVersionDAO::updateDBVersionChange: Enter");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		boolean bRet = false;
		if ( value == null) {
			if (DebugFlags.debugEnabled != false) {
				try {
					Logger.writeLog("DbVersionDAO::updateDBVersionChange : dbVersionInfo is null");
				} catch (IOException e1) {
					e1.printStackTrace();
				}

			}
			return bRet;
		}
		SQLiteDatabase db = dbHelper.openDatabase();
		ContentValues values = new ContentValues();
		// A field of -1 means leave that column unchanged; for example a pair (5, -1) puts only
		// the first column, so every row gets 5 there and keeps its second value.
		if ( -1 != value.getFirst())
		{
			values.put(stringDecoder.shiftString("FpheqQdpVxdxxwYiuwlsn",3,4),
					value.getFirst());
		}
		if ( -1 != value.getSecond())
		{
			values.put(
					stringDecoder.shiftString("Xrnrr{qWwewyvZhvvmrn",3,4),
					value.getSecond());
		}
		
		// There is no where clause, so every row in the table receives the values. With both
		// values -1 nothing is put, so the update, which rejects empty values, is skipped.
		int rowsAffected = values.size() == 0 ? 0 : db.update(
				stringDecoder.shiftString("GfYiuwlsqGkeqke",3,4), values, null, null);

		// Zero covers both an empty table and a pair of two -1 values, and either case returns
		// false.
		if (0 == rowsAffected) {
			if (DebugFlags.debugEnabled != false) {
				try {
					Logger.writeLog("DbVersionDAO::updateDBVersionChange : db.update() returned 0");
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
					Logger.writeLog("DbVersionDAO::updateDBVersionChange: Exit");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bRet;
	}
	/**
	 * looks up for a Value in Version Table
	 * 
	 * @param ValuePair
	 *            object which will contain the Value
	 * @return true if successful, false otherwise
	 */
	public boolean lookupDbVersionChange(ValuePair value) {
		if (DebugFlags.debugEnabled != false && DebugFlags.traceEnabled != false) {
			try {
				Logger.writeLog("DbVersionDAO::lookupDBVersionChange: Enter");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		if (value == null) {
			if (DebugFlags.debugEnabled != false) {
				try {
					Logger.writeLog("DbVersionDAO::lookupDBVersionChange : dbVersionInfo is null");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return false;
		}
		// No where clause or ordering, so whichever row the query returns first is the one read.
		String selectQuery = "SELECT  * FROM "
				+ stringDecoder.shiftString("GfYiuwlsqGkeqke",3,4);
		SQLiteDatabase db = dbHelper.openDatabase();
		Cursor cursor = null;

		try {
			cursor = db.rawQuery(selectQuery, null);
			// On an empty table the return inside try still runs finally, which closes the cursor
			// and database; value is left untouched.
			if (!cursor.moveToFirst()) {
				return false;
			}
			value.setFirst(cursor.getInt(cursor
					.getColumnIndex(stringDecoder.shiftString("FpheqQdpVxdxxwYiuwlsn",3,4))));
			value.setSecond(cursor.getInt(cursor
					.getColumnIndex(stringDecoder.shiftString("Xrnrr{qWwewyvZhvvmrn",3,4))));

		} catch (SQLiteException e) {
			if (DebugFlags.debugEnabled != false) {
				try {
					Logger.writeLog("SQLiteException : " + e);
				} catch (IOException e1) {
					e1.printStackTrace();
				}

			}

			// On an SQL error false is returned, and value may already hold fields set before the
			// error.
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}

			dbHelper.closeDatabase();
		}
		if (DebugFlags.debugEnabled != false && DebugFlags.traceEnabled != false) {
			try {
				Logger.writeLog("DbVersionDAO::lookupDBVersionChange: Exit");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}
} //end of class DbVersionDao
