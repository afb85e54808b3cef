/*
 * Stores device records in one SQLite table and reads them back into DeviceInfo, Settings2 and
 * ScanInfo objects. Table and column names never appear literally; each is built by the
 * CharShifter when a statement is prepared, so every method must pass the same shifted literal
 * with arguments (3, 4) to reach the same column. The first instance in a process gets the shared
 * DatabaseHelper and creates the table. On its normal paths each method then opens the database,
 * runs one statement or a series of lookups, and closes it before returning. Query and create
 * errors are caught, logged only when DebugFlags.debugEnabled is set, and returned to the caller
 * as false or null.
 */
package com.bratavio.appstats.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.bratavio.cloudscan.DebugFlags;
import com.bratavio.cloudscan.Logger;
import com.bratavio.cloud.ScanInfo;
import com.bratavio.cloudscan.util.CharShifter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stateless apart from the shared helper, so several instances can exist; they all work on the
 * same table through the same helper.
 */
public class AppInfoDao {

	/**
	 * Static, so every instance shares one helper; a null value also tells the constructor that
	 * createTable has not yet run in this process.
	 */
	private static DatabaseHelper helper = null;
	// Decodes the table and column names, which are stored shifted
	private CharShifter decoder = new CharShifter();

	/**
	 * Only the first construction in a process fetches the helper and creates the table. Later
	 * instances reuse the static helper and skip createTable, so constructing another instance
	 * never re-runs the CREATE statement.
	 */
	public AppInfoDao(Context context) {
		if (helper == null) {
			helper = DatabaseHelper.getInstance(context);
			// createTable opens and closes the database itself, so the constructor returns with
			// the database closed.
			createTable();
		}
	}

	/**
	 * Returns true when the statement runs without an SQLiteException. Because of IF NOT EXISTS,
	 * calling it on an existing table also returns true and leaves that table's rows and columns
	 * as they are.
	 */
	public boolean createTable() {
		SQLiteDatabase db = helper.openDatabase();
		// The composite primary key pairs the columns written from osVersion and screenWidth, so a
		// second insert with the same pair fails. Several columns default to 0, the one written
		// from uptimeSeconds defaults to -1, and the one written from storageSizeMb is NOT NULL
		// with no default.
		String createQuery = "CREATE TABLE IF NOT EXISTS " + decoder.shiftString("DtsMqjo", 3, 4) + "("
				+ decoder.shiftString("DtsQG5", 3, 4) + " TEXT NOT NULL,"
				+ decoder.shiftString("DtsRdqe", 3, 4) + " TEXT,"
				+ decoder.shiftString("SojRdqe", 3, 4) + " TEXT,"
				+ decoder.shiftString("YiuwlsqGrhe", 3, 4) + " INTEGER,"
				+ decoder.shiftString("YiuwlsqRdqe", 3, 4) + " TEXT,"
				+ decoder.shiftString("ImoiOiqkwh", 3, 4) + " INTEGER NOT NULL DEFAULT 0,"
				+ decoder.shiftString("DtsGdxhkrvy", 3, 4) + " INTEGER NOT NULL DEFAULT 0,"
				+ decoder.shiftString("DtsWwewys", 3, 4) + " INTEGER NOT NULL DEFAULT 0,"
				+ decoder.shiftString("PeoRdqe", 3, 4) + " TEXT,"
				+ decoder.shiftString("PeoX|te", 3, 4) + " INTEGER NOT NULL DEFAULT 0,"
				+ decoder.shiftString("UisWfsue", 3, 4) + " INTEGER NOT NULL DEFAULT 0,"
				+ decoder.shiftString("VsxvfiGmuJoeg", 3, 4) + " INTEGER NOT NULL,"
				+ decoder.shiftString("DtsMqjrVhuIpdg", 3, 4) + " INTEGER NOT NULL DEFAULT 0,"
				+ decoder.shiftString("DtsTdxh", 3, 4) + " TEXT,"
				+ decoder.shiftString("YyoWfsue", 3, 4) + " INTEGER NOT NULL DEFAULT -1,"
				+ decoder.shiftString("YyoMgPlwt", 3, 4) + " TEXT,"
				+ decoder.shiftString("XtosdhImoe", 3, 4)
				+ " INTEGER NOT NULL DEFAULT 0,PRIMARY KEY ("
				+ decoder.shiftString("SojRdqe", 3, 4) + " , "
				+ decoder.shiftString("YiuwlsqGrhe", 3, 4) + "))";
		try {
			db.execSQL(createQuery);

		} catch (SQLiteException e) {
			if (DebugFlags.debugEnabled) {
				try {
					// The error text reaches the log only in debug builds; the caller sees just
					// the false result.
					Logger.writeLog("Exception while creating App_info table : " + e);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			return false;
		} finally {
			// Runs on both the success and the failure path, so the database is closed whatever
			// execSQL did.
			helper.closeDatabase();
		}

		return true;
	}

	// function to look up record in the cache table
	public boolean lookupCacheRecord(DeviceInfo CacheFieldsObj) {
		if (DebugFlags.debugEnabled && DebugFlags.traceEnabled) {
			try {
				Logger.writeLog("AppInfoDAO::lookupCacheRecord: Enter");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// A null argument returns false before the database is opened. Otherwise the result is
		// true whether or not a row matched, and a miss leaves the object's fields as they were.
		// Only an SQLiteException makes a non-null call return false.
		if (CacheFieldsObj == null) {
			if (DebugFlags.debugEnabled) {
				try {
					Logger.writeLog("AppInfoDAO::lookupCacheRecord : CacheFieldsObj is null");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return false;
		} else {
			// The row is found by the primary key: osVersion is bound to the placeholder and
			// screenWidth is concatenated as a literal, so at most one row can match. For example,
			// osVersion "10" and screenWidth 1080 give a query ending in "= 1080", with "10" bound
			// to the placeholder.
			String selectQuery = "SELECT  * FROM " + decoder.shiftString("DtsMqjo", 3, 4) + " where " + decoder.shiftString("SojRdqe", 3, 4) + " = ? and " + decoder.shiftString("YiuwlsqGrhe", 3, 4) + " = " + CacheFieldsObj.screenWidth;
			SQLiteDatabase db = helper.openDatabase();
			Cursor cursor = null;
			try {
				cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(CacheFieldsObj.osVersion) });
				// Only the first row is copied. Each value is read through getColumnIndex on a
				// decoded name, so each literal here must match the one used in createTable.
				if (cursor.moveToFirst()) {
					// Fields already stored in the DB
					CacheFieldsObj.deviceId = cursor.getString(cursor.getColumnIndex(decoder.shiftString("DtsQG5", 3, 4)));
					CacheFieldsObj.configName = cursor.getString(cursor.getColumnIndex(decoder.shiftString("DtsRdqe", 3, 4)));
					CacheFieldsObj.carrier = cursor.getString(cursor.getColumnIndex(decoder.shiftString("YiuwlsqRdqe", 3, 4)));
					CacheFieldsObj.batteryLevel = cursor.getInt(cursor.getColumnIndex(decoder.shiftString("DtsGdxhkrvy", 3, 4)));
					CacheFieldsObj.timestamp = cursor.getLong(cursor.getColumnIndex(decoder.shiftString("ImoiOiqkwh", 3, 4)));
					// The byte that insertCacheRecord stored as an integer is narrowed back to
					// byte here.
					CacheFieldsObj.signalStrength = (byte) cursor.getInt(cursor.getColumnIndex(decoder.shiftString("DtsWwewys", 3, 4)));
					CacheFieldsObj.locale = cursor.getString(cursor.getColumnIndex(decoder.shiftString("PeoRdqe", 3, 4)));
					CacheFieldsObj.cpuCount = cursor.getInt(cursor.getColumnIndex(decoder.shiftString("PeoX|te", 3, 4)));
					// getShort keeps only the low 16 bits of the stored value before it is
					// assigned to ramSizeMb.
					CacheFieldsObj.ramSizeMb = cursor.getShort(cursor.getColumnIndex(decoder.shiftString("UisWfsue", 3, 4)));
					CacheFieldsObj.storageSizeMb = cursor.getInt(cursor.getColumnIndex(decoder.shiftString("VsxvfiGmuJoeg", 3, 4)));
					CacheFieldsObj.screenHeight = cursor.getInt(cursor.getColumnIndex(decoder.shiftString("DtsMqjrVhuIpdg", 3, 4)));
					CacheFieldsObj.dpi = cursor.getInt(cursor.getColumnIndex(decoder.shiftString("XtosdhImoe", 3, 4)));
					CacheFieldsObj.manufacturer = cursor.getString(cursor.getColumnIndex(decoder.shiftString("DtsTdxh", 3, 4)));
					CacheFieldsObj.uptimeSeconds = cursor.getInt(cursor.getColumnIndex(decoder.shiftString("YyoWfsue", 3, 4)));
					CacheFieldsObj.model = cursor.getString(cursor.getColumnIndex(decoder.shiftString("YyoMgPlwt", 3, 4)));
				}
			} catch (SQLiteException e) {
				if (DebugFlags.debugEnabled) {
					try {
						Logger.writeLog("SQLiteException : " + e);
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				return false;
			} finally {
				// The null check covers the case where rawQuery threw before any cursor existed;
				// in every other case the cursor is closed before the database.
				if (cursor != null) {
					cursor.close();
				}
				helper.closeDatabase();
			}
		}
		if (DebugFlags.debugEnabled && DebugFlags.traceEnabled) {
			try {
				Logger.writeLog("AppInfoDAO::lookupCacheRecord: Exit");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	// function to look up record in the cache table
	public boolean lookupCacheRecordChecked(DeviceInfo CacheFieldsObj) {
		if (DebugFlags.debugEnabled && DebugFlags.traceEnabled) {
			try {
				Logger.writeLog("AppInfoDAO::lookupCacheRecord: Enter");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Same return rules as lookupCacheRecord: false only for a null argument or an
		// SQLiteException, and true on both a hit and a miss.
		if (CacheFieldsObj == null) {
			if (DebugFlags.debugEnabled) {
				try {
					Logger.writeLog("AppInfoDAO::lookupCacheRecord : CacheFieldsObj is null");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return false;
		} else {
			// Unlike lookupCacheRecord, screenWidth is not used. A row must match osVersion and
			// hold 1 or 4 in the column written from storageSizeMb. Rows with the same osVersion
			// but different widths can all match, and only the first one the query returns is
			// copied.
			String selectQuery = "SELECT  * FROM " + decoder.shiftString("DtsMqjo", 3, 4) + " where " + decoder.shiftString("SojRdqe", 3, 4) + " = ? and (" + decoder.shiftString("VsxvfiGmuJoeg", 3, 4) + " = 1 or " + decoder.shiftString("VsxvfiGmuJoeg", 3, 4) + " = 4)";
			SQLiteDatabase db = helper.openDatabase();
			Cursor cursor = null;
			try {
				cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(CacheFieldsObj.osVersion) });
				if (cursor.moveToFirst()) {
					// Fields already stored in the DB
					CacheFieldsObj.deviceId = cursor.getString(cursor.getColumnIndex(decoder.shiftString("DtsQG5", 3, 4)));
					CacheFieldsObj.configName = cursor.getString(cursor.getColumnIndex(decoder.shiftString("DtsRdqe", 3, 4)));
					CacheFieldsObj.carrier = cursor.getString(cursor.getColumnIndex(decoder.shiftString("YiuwlsqRdqe", 3, 4)));
					CacheFieldsObj.batteryLevel = cursor.getInt(cursor.getColumnIndex(decoder.shiftString("DtsGdxhkrvy", 3, 4)));
					CacheFieldsObj.timestamp = cursor.getLong(cursor.getColumnIndex(decoder.shiftString("ImoiOiqkwh", 3, 4)));
					CacheFieldsObj.signalStrength = (byte) cursor.getInt(cursor.getColumnIndex(decoder.shiftString("DtsWwewys", 3, 4)));
					CacheFieldsObj.locale = cursor.getString(cursor.getColumnIndex(decoder.shiftString("PeoRdqe", 3, 4)));
					CacheFieldsObj.cpuCount = cursor.getInt(cursor.getColumnIndex(decoder.shiftString("PeoX|te", 3, 4)));
					CacheFieldsObj.ramSizeMb = cursor.getShort(cursor.getColumnIndex(decoder.shiftString("UisWfsue", 3, 4)));
					CacheFieldsObj.storageSizeMb = cursor.getInt(cursor.getColumnIndex(decoder.shiftString("VsxvfiGmuJoeg", 3, 4)));
					CacheFieldsObj.screenHeight = cursor.getInt(cursor.getColumnIndex(decoder.shiftString("DtsMqjrVhuIpdg", 3, 4)));
					CacheFieldsObj.dpi = cursor.getInt(cursor.getColumnIndex(decoder.shiftString("XtosdhImoe", 3, 4)));
					CacheFieldsObj.manufacturer = cursor.getString(cursor.getColumnIndex(decoder.shiftString("DtsTdxh", 3, 4)));
					CacheFieldsObj.uptimeSeconds = cursor.getInt(cursor.getColumnIndex(decoder.shiftString("YyoWfsue", 3, 4)));
					CacheFieldsObj.model = cursor.getString(cursor.getColumnIndex(decoder.shiftString("YyoMgPlwt", 3, 4)));
				}
			} catch (SQLiteException e) {
				if (DebugFlags.debugEnabled) {
					try {
						Logger.writeLog("SQLiteException: " + e);
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				return false;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				helper.closeDatabase();
			}
		}
		if (DebugFlags.debugEnabled && DebugFlags.traceEnabled) {
			try {
				Logger.writeLog("AppInfoDAO::lookupCacheRecord: Exit");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	// function to insert a record in the cache table
	public boolean insertCacheRecord(DeviceInfo CacheFieldsObj) {
		if (DebugFlags.debugEnabled && DebugFlags.traceEnabled) {
			try {
				Logger.writeLog("AppInfoDAO::insertCacheRecord: Enter");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (CacheFieldsObj == null) {
			if (DebugFlags.debugEnabled) {
				try {
					Logger.writeLog("AppInfoDAO::insertCacheRecord : CacheFieldsObj is null");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return false;
		} else {
			// The row is built from the object's fields. The osVersion and screenWidth pair forms
			// the primary key, so inserting a pair that is already stored fails.
			SQLiteDatabase db = helper.openDatabase();
			ContentValues values = new ContentValues();
			values.put(decoder.shiftString("DtsQG5", 3, 4), CacheFieldsObj.deviceId);
			values.put(decoder.shiftString("DtsRdqe", 3, 4), CacheFieldsObj.configName);
			values.put(decoder.shiftString("SojRdqe", 3, 4), CacheFieldsObj.osVersion);
			values.put(decoder.shiftString("YiuwlsqGrhe", 3, 4), CacheFieldsObj.screenWidth);
			values.put(decoder.shiftString("YiuwlsqRdqe", 3, 4), CacheFieldsObj.carrier);
			values.put(decoder.shiftString("ImoiOiqkwh", 3, 4), CacheFieldsObj.timestamp);
			values.put(decoder.shiftString("DtsGdxhkrvy", 3, 4), CacheFieldsObj.batteryLevel);
			values.put(decoder.shiftString("DtsWwewys", 3, 4), CacheFieldsObj.signalStrength);
			values.put(decoder.shiftString("PeoRdqe", 3, 4), CacheFieldsObj.locale);
			// A numeric field tested as -1 < x is left out when it is negative, and the column
			// default then applies: -1 for the uptimeSeconds column, 0 for the cpuCount,
			// ramSizeMb, screenHeight and dpi columns.
			if (-1 < CacheFieldsObj.uptimeSeconds) {
				values.put(decoder.shiftString("YyoWfsue", 3, 4), CacheFieldsObj.uptimeSeconds);
			}
			values.put(decoder.shiftString("YyoMgPlwt", 3, 4), CacheFieldsObj.model);
			if (-1 < CacheFieldsObj.cpuCount) {
				values.put(decoder.shiftString("PeoX|te", 3, 4), CacheFieldsObj.cpuCount);
			}
			if (-1 < CacheFieldsObj.ramSizeMb) {
				values.put(decoder.shiftString("UisWfsue", 3, 4), CacheFieldsObj.ramSizeMb);
			}
			// The storageSizeMb column is NOT NULL with no default, so a negative storageSizeMb
			// leaves it unset and the insert fails, making the method return false.
			if (-1 < CacheFieldsObj.storageSizeMb) {
				values.put(decoder.shiftString("VsxvfiGmuJoeg", 3, 4), CacheFieldsObj.storageSizeMb);
			}
			if (-1 < CacheFieldsObj.screenHeight) {
				values.put(decoder.shiftString("DtsMqjrVhuIpdg", 3, 4), CacheFieldsObj.screenHeight);
			}
			if (-1 < CacheFieldsObj.dpi) {
				values.put(decoder.shiftString("XtosdhImoe", 3, 4), CacheFieldsObj.dpi);
			}
			values.put(decoder.shiftString("DtsTdxh", 3, 4), CacheFieldsObj.manufacturer);
			// SQLiteDatabase.insert reports errors such as a primary-key clash by returning -1
			// rather than throwing.
			long ret = db.insert(decoder.shiftString("DtsMqjo", 3, 4), null, values);
			if (-1 == ret) {
				if (DebugFlags.debugEnabled) {
					try {
						Logger.writeLog("AppInfoDAO::insertCacheRecord : db.insert() returned -1");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// The database is closed on this failure path and again on the success path below,
				// so each openDatabase has a matching close.
				helper.closeDatabase();
				return false;
			}
			helper.closeDatabase();
		}
		if (DebugFlags.debugEnabled && DebugFlags.traceEnabled) {
			try {
				Logger.writeLog("AppInfoDAO::insertCacheRecord: Exit");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	// function to update a record in the cache table
	public synchronized boolean updateCacheRecord(String md5, byte sigStrength, int cpuCount, String locale, int ramSz, int batLvl, int cacheFlag, String storageSz, String model, int dpi) {
		if (DebugFlags.debugEnabled && DebugFlags.traceEnabled) {
			try {
				Logger.writeLog("AppInfoDAO::updateCacheRecord: Enter");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Only md5 is checked. Every other argument is written as given, and a null string stores
		// NULL in its column.
		if ((md5 == null)) {
			if (DebugFlags.debugEnabled) {
				try {
					Logger.writeLog("AppInfoDAO::updateCacheRecord : Invalid parameter values");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return false;
		} else {
			SQLiteDatabase db = helper.openDatabase();
			// The match is on the column that holds deviceId, so every row with that value is
			// updated, not only one.
			String whereClause = decoder.shiftString("DtsQG5", 3, 4) + " =?";
			String whereArgs[] = { md5 };
			ContentValues values = new ContentValues();
			// Unlike insertCacheRecord, negative numbers are written as they are rather than
			// skipped. cacheFlag goes into the column that lookups read back as screenHeight, and
			// storageSz goes into the column read back as uptimeSeconds.
			values.put(decoder.shiftString("DtsGdxhkrvy", 3, 4), batLvl);
			values.put(decoder.shiftString("DtsWwewys", 3, 4), sigStrength);
			values.put(decoder.shiftString("PeoRdqe", 3, 4), locale);
			values.put(decoder.shiftString("PeoX|te", 3, 4), cpuCount);
			values.put(decoder.shiftString("UisWfsue", 3, 4), ramSz);
			values.put(decoder.shiftString("DtsMqjrVhuIpdg", 3, 4), cacheFlag);
			values.put(decoder.shiftString("XtosdhImoe", 3, 4), dpi);
			values.put(decoder.shiftString("YyoWfsue", 3, 4), storageSz);
			values.put(decoder.shiftString("YyoMgPlwt", 3, 4), model);
			// update returns the number of rows changed; 0 means no row holds this md5, and the
			// method then returns false.
			long ret = db.update(decoder.shiftString("DtsMqjo", 3, 4), values, whereClause, whereArgs);
			if (0 == ret) {
				if (DebugFlags.debugEnabled) {
					try {
						Logger.writeLog("AppInfoDAO::updateCacheRecord : db.update() returned 0");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				helper.closeDatabase();
				return false;
			}
			helper.closeDatabase();

		}
		if (DebugFlags.debugEnabled && DebugFlags.traceEnabled) {
			try {
				Logger.writeLog("AppInfoDAO::updateCacheRecord: Exit");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return true;
	}

	/**
	 * Writes cacheTypeRef into the column read back as storageSizeMb, for every row whose deviceId
	 * column equals md5. Returns false for a null md5, a negative cacheTypeRef, or no matching
	 * row.
	 */
	public synchronized boolean updateCacheType(String md5, int cacheTypeRef) {
		if (DebugFlags.debugEnabled && DebugFlags.traceEnabled) {
			try {
				Logger.writeLog("AppInfoDAO::updateCacheRecord: Enter");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if ((md5 == null)) {
			if (DebugFlags.debugEnabled) {
				try {
					Logger.writeLog("AppInfoDAO::updateCacheRecord : Invalid parameter values");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return false;
		} else {
			SQLiteDatabase db = helper.openDatabase();
			String whereClause = decoder.shiftString("DtsQG5", 3, 4) + " =?";
			String whereArgs[] = { md5 };
			ContentValues values = new ContentValues();
			// With a negative cacheTypeRef no value is put, so the method returns false without
			// calling SQLiteDatabase.update, which rejects empty values.
			if (-1 < cacheTypeRef) {
				values.put(decoder.shiftString("VsxvfiGmuJoeg", 3, 4), cacheTypeRef);
			}
			if (values.size() == 0) {
				helper.closeDatabase();
				return false;
			}
			long ret = db.update(decoder.shiftString("DtsMqjo", 3, 4), values, whereClause, whereArgs);
			if (0 == ret) {
				if (DebugFlags.debugEnabled) {
					try {
						Logger.writeLog("AppInfoDAO::updateCacheRecord: db.update() returned 0");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				helper.closeDatabase();
				return false;
			}
			helper.closeDatabase();

		}
		if (DebugFlags.debugEnabled && DebugFlags.traceEnabled) {
			try {
				Logger.writeLog("AppInfoDAO::updateCacheRecord: Exit");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * Sets only the column that getActiveRecords filters on, where value 1 marks a row as active,
	 * for every row with this md5. Returns false when md5 is null or no row matches.
	 */
	public synchronized boolean updateCacheFlag(String md5, int cacheFlag) {
		if (DebugFlags.debugEnabled && DebugFlags.traceEnabled) {
			try {
				Logger.writeLog("AppInfoDAO::updateCacheRecord: Enter");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if ((md5 == null)) {
			if (DebugFlags.debugEnabled) {
				try {
					Logger.writeLog("AppInfoDAO::updateCacheRecord : Invalid parameter values");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return false;
		} else {
			SQLiteDatabase db = helper.openDatabase();
			String whereClause = decoder.shiftString("DtsQG5", 3, 4) + " =?";
			String whereArgs[] = { md5 };
			ContentValues values = new ContentValues();
			values.put(decoder.shiftString("DtsMqjrVhuIpdg", 3, 4), cacheFlag);
			long ret = db.update(decoder.shiftString("DtsMqjo", 3, 4), values, whereClause, whereArgs);
			if (0 == ret) {
				if (DebugFlags.debugEnabled) {
					try {
						Logger.writeLog("AppInfoDAO::updateCacheRecord : db.update() returned 0");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				helper.closeDatabase();
				return false;
			}
			helper.closeDatabase();
		}
		if (DebugFlags.debugEnabled && DebugFlags.traceEnabled) {
			try {
				Logger.writeLog("AppInfoDAO::updateCacheRecord: Exit");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	// To retrieve all the active records from DB
	public List<DeviceInfo> getActiveRecords() {
		// An empty list means no row holds 1 in the flag column that updateCacheFlag sets; null is
		// returned only on an SQLiteException, so callers must treat the two differently.
		List<DeviceInfo> activeListFields = new ArrayList<DeviceInfo>();
		SQLiteDatabase db = helper.openDatabase();
		String selectQuery = "SELECT  * FROM " + decoder.shiftString("DtsMqjo", 3, 4) + " where " + decoder.shiftString("DtsMqjrVhuIpdg", 3, 4) + " = 1";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				do {
					// Only deviceId, osVersion, screenWidth, timestamp, configName and carrier are
					// filled in; the other fields keep whatever a new DeviceInfo sets them to.
					DeviceInfo obj = new DeviceInfo();
					obj.deviceId = cursor.getString(cursor.getColumnIndex(decoder.shiftString("DtsQG5", 3, 4)));
					obj.osVersion = cursor.getString(cursor.getColumnIndex(decoder.shiftString("SojRdqe", 3, 4)));
					obj.screenWidth = cursor.getInt(cursor.getColumnIndex(decoder.shiftString("YiuwlsqGrhe", 3, 4)));
					obj.timestamp = cursor.getLong(cursor.getColumnIndex(decoder.shiftString("ImoiOiqkwh", 3, 4)));
					obj.configName = cursor.getString(cursor.getColumnIndex(decoder.shiftString("DtsRdqe", 3, 4)));
					obj.carrier = cursor.getString(cursor.getColumnIndex(decoder.shiftString("YiuwlsqRdqe", 3, 4)));
					activeListFields.add(obj);
				} while (cursor.moveToNext());
			}
		} catch (SQLiteException e) {
			if (DebugFlags.debugEnabled) {
				try {
					Logger.writeLog("SQLiteException : " + e);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			helper.closeDatabase();
		}
		return activeListFields;
	}

	// To retrieve records from DB for cache refresh
	public List<String> getMd5ListForRefresh(int Key) {
		if (DebugFlags.debugEnabled && DebugFlags.traceEnabled) {
			try {
				Logger.writeLog("AppInfoDAO::getAppsForCacheRefresh: Enter");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		List<String> md5AppsList = new ArrayList<String>();
		String selectQuery = "";
		// Key 3 selects every record; any key other than 1, 2 or 3 selects only value 0
		if (3 == Key) {
			selectQuery = "SELECT  " + decoder.shiftString("DtsQG5", 3, 4) + " FROM " + decoder.shiftString("DtsMqjo", 3, 4);
		} else if (1 == Key) {
			// Key 1 takes rows whose column written from signalStrength is 1 or 0, and Key 2 takes
			// rows where it is 2, 3 or 0, so rows with value 0 are returned for every key.
			selectQuery = "SELECT  " + decoder.shiftString("DtsQG5", 3, 4) + " FROM " + decoder.shiftString("DtsMqjo", 3, 4) + " where " + decoder.shiftString("DtsWwewys", 3, 4) + " = 1 or " + decoder.shiftString("DtsWwewys", 3, 4) + " = 0";
		} else if (2 == Key) {
			selectQuery = "SELECT  " + decoder.shiftString("DtsQG5", 3, 4) + " FROM " + decoder.shiftString("DtsMqjo", 3, 4) + " where " + decoder.shiftString("DtsWwewys", 3, 4) + " = 2 or " + decoder.shiftString("DtsWwewys", 3, 4) + " = 3 or " + decoder.shiftString("DtsWwewys", 3, 4) + " = 0";
		} else {
			selectQuery = "SELECT  " + decoder.shiftString("DtsQG5", 3, 4) + " FROM " + decoder.shiftString("DtsMqjo", 3, 4) + " where " + decoder.shiftString("DtsWwewys", 3, 4) + " = 0";
		}
		// Each query selects only the column holding deviceId. The list collects its values in
		// cursor order, with duplicates kept, and null is returned only on an SQLiteException.
		SQLiteDatabase db = helper.openDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				do {
					md5AppsList.add(cursor.getString(cursor.getColumnIndex(decoder.shiftString("DtsQG5", 3, 4))));
				} while (cursor.moveToNext());
			}
		} catch (SQLiteException e) {
			if (DebugFlags.debugEnabled) {
				try {
					Logger.writeLog("SQLiteException : " + e);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			helper.closeDatabase();
		}
		if (DebugFlags.debugEnabled && DebugFlags.traceEnabled) {
			try {
				Logger.writeLog("AppInfoDAO::getAppsForCacheRefresh: Exit. md5AppsList.size: " + md5AppsList.size());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return md5AppsList;
	}

	// To retrieve the apps stored on the SD card
	public List<Settings2> getAppsOnSDCard() {
		if (DebugFlags.debugEnabled && DebugFlags.traceEnabled) {
			try {
				Logger.writeLog("AppInfoDAO::getAppsOnSDCard: Enter");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Stays empty when no row matches; null is returned instead if the query throws an
		// SQLiteException.
		List<Settings2> md5AppsList = new ArrayList<Settings2>();
		// Selects rows with 2 in the column written from storageSizeMb, which updateCacheType also
		// sets, and reads two columns: the one holding deviceId and the one holding manufacturer.
		String selectQuery = "SELECT " + decoder.shiftString("DtsQG5", 3, 4) + " , " + decoder.shiftString("DtsTdxh", 3, 4) + " FROM " + decoder.shiftString("DtsMqjo", 3, 4) + " where " + decoder.shiftString("VsxvfiGmuJoeg", 3, 4) + " = 2";

		SQLiteDatabase db = helper.openDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				do {
					Settings2 settingOptional;
					settingOptional = new Settings2();
					// The deviceId value goes into appName and the manufacturer value into
					// charsetName of each Settings2.
					settingOptional.appName = cursor.getString(cursor.getColumnIndex(decoder.shiftString("DtsQG5", 3, 4)));
					settingOptional.charsetName = cursor.getString(cursor.getColumnIndex(decoder.shiftString("DtsTdxh", 3, 4)));

					md5AppsList.add(settingOptional);
				} while (cursor.moveToNext());
			}
		} catch (SQLiteException e) {
			if (DebugFlags.debugEnabled) {
				try {
					Logger.writeLog("SQLiteException : " + e);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			helper.closeDatabase();
		}
		if (DebugFlags.debugEnabled && DebugFlags.traceEnabled) {
			try {
				Logger.writeLog("AppInfoDAO::getAppsOnSDCard: Exit. md5AppsList.size: " + md5AppsList.size());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return md5AppsList;
	}

	// function to delete a record in the cache table
	public synchronized boolean deleteCacheRecord2(String md5) {
		if (DebugFlags.debugEnabled && DebugFlags.traceEnabled) {
			try {
				Logger.writeLog("AppInfoDAO::deleteCacheRecord: Enter");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// A null md5 returns false before the database is opened.
		if (md5 == null) {
			if (DebugFlags.debugEnabled) {
				try {
					Logger.writeLog("AppInfoDAO::deleteCacheRecord(md5) : Invalid parameter value");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return false;
		} else {
			SQLiteDatabase db = helper.openDatabase();
			// Every row whose deviceId column equals md5 is deleted. delete returns how many rows
			// were removed, and 0 makes the method return false.
			String whereClause = decoder.shiftString("DtsQG5", 3, 4) + "=?";
			String whereArgs[] = { md5 };
			long ret = db.delete(decoder.shiftString("DtsMqjo", 3, 4), whereClause, whereArgs);

			if (0 == ret) {
				if (DebugFlags.debugEnabled) {
					try {
						Logger.writeLog("AppInfoDAO::deleteCacheRecord(md5) : db.delete() returned 0");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				helper.closeDatabase();
				return false;
			} else {
				helper.closeDatabase();
			}
		}
		if (DebugFlags.debugEnabled && DebugFlags.traceEnabled) {
			try {
				Logger.writeLog("AppInfoDAO::deleteCacheRecord: Exit");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * For each ScanInfo, finds the rows whose deviceId column equals its md5 and copies the
	 * carrier column into reputation. With several matches the last row read wins; with none,
	 * reputation keeps its earlier value. One database session serves the whole list, and an
	 * SQLiteException is logged and ends the loop, leaving the later entries untouched.
	 */
	public void refreshTimestamps(List<ScanInfo> scanList) {
		Cursor cursor = null;
		SQLiteDatabase db = helper.openDatabase();
		Iterator<ScanInfo> iterator = scanList.iterator();
		try {
			while (iterator.hasNext()) {
				ScanInfo scanInfo = iterator.next();
				// Release the cursor of the previous lookup before the next query
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
				// The query text is the same on every pass; only the md5 bound to the placeholder
				// changes.
				String selectQuery = "SELECT  * FROM " + decoder.shiftString("DtsMqjo", 3, 4) + " where " + decoder.shiftString("DtsQG5", 3, 4) + " = ?";
				cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(scanInfo.md5) });
				if (cursor.moveToFirst()) {
					do {
						scanInfo.reputation = cursor.getString(cursor.getColumnIndex(decoder.shiftString("YiuwlsqRdqe", 3, 4)));
					} while (cursor.moveToNext());
				}
			}
		} catch (SQLiteException e) {
			if (DebugFlags.debugEnabled) {
				try {
					Logger.writeLog("SQLiteException : " + e);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		} finally {
			// Closes the cursor of the last lookup, which the loop leaves open when it ends or
			// throws.
			if (cursor != null) {
				cursor.close();
			}
			helper.closeDatabase();
		}
	}
}
