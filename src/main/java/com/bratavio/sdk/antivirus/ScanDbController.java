/*
 * Keeps a single shared DatabaseWrapper for the antivirus database file "antivirusSdk.db".
 * createDatabase opens it once and passes a new ScanDbController as the listener, and onCreate
 * stores the wrapper and creates the four SDK tables. getDatabase returns the shared reference.
 * That reference is null before createDatabase succeeds, after a failed open and after
 * deleteDatabase. copyLegacyData moves three tables from an older database into this one, so it
 * needs createDatabase to have run first.
 */
package com.bratavio.sdk.antivirus;

import android.content.Context;

import com.bratavio.lib.database.DatabaseListener;
import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.logging.LogHelper;

/**
 * Database controller for the antivirus SDK tables.
 */
class ScanDbController implements DatabaseListener {
	/**
	 * All static methods share this field, so callers of getDatabase must be ready for null.
	 */
	private static DatabaseWrapper database = null;

	/**
	 * Opens the antivirus database if it is not open yet.
	 * 
	 */
	public static void createDatabase(Context context) {
		LogHelper.log("AntivirusSDK", 1, "ScanDbController: createDatabase()");
		// This guard makes repeat calls do nothing. If the constructor throws, the exception is
		// only logged and the field stays null, so a later call tries again.
		if (database == null)
			try {
				database = new DatabaseWrapper(context, "antivirusSdk.db", 1, new ScanDbController());
			} catch (Exception e) {
				LogHelper.logException("AntivirusSDK", 5, "ScanDbController: createDatabase()", e);
			}
	}

	public static DatabaseWrapper getDatabase() {
		return database;
	}

	@Override
	public void onCreate(DatabaseWrapper paramDatabaseWrapper) {
		LogHelper.log("AntivirusSDK", 1, "ScanDbController: onDbCreate()");
		// createTables reads the static field rather than the parameter, so the field is set from
		// the wrapper passed in before any table is created.
		database = paramDatabaseWrapper;
		createTables();
	}

	@Override
	public void onUpgrade(DatabaseWrapper paramDatabaseWrapper, int paramInt1, int paramInt2) {
		LogHelper.log("AntivirusSDK", 1, "ScanDbController: onDbUpgrade()");
	}

	private void createTables() {
		// Each statement uses "if not exists", so running it against a database that already has
		// the table does nothing.
		database.execSQL("create table if not exists Vulnerabilities (identifier TEXT,name TEXT,"
				+ "vulnerabilityId TEXT,vulnerabilityScore INTEGER,type INTEGER,isTrusted INTEGER);");
		database.execSQL("create table if not exists ThreatsDB (id integer primary key autoincrement, "
				+ "threatType integer not null, foundIn integer not null, resolution integer not null, "
				+ "actionTaken integer, location text not null, virusName text not null, "
				+ "virusType integer, timestamp long not null, scanId integer, applicationThreatName text, "
				+ "applicationThreatPackageName text, eventSource integer, virusDbVersion text, "
				+ "virusDbDate long ); ");
		database.execSQL("create table if not exists QuarantineFiles (newfilename TEXT,oldfilename TEXT,"
				+ "lastmodifiedtime INTEGER,backuptime INTEGER,encryptionkey TEXT,encryptedfilehash TEXT,"
				+ "originalfilesize INTEGER,filepermission INTEGER,reason INTEGER,malware TEXT);");
		// The table has no key or unique constraint, so the same type/data pair can be stored more
		// than once.
		database.execSQL("create table if not exists ExclusionList ( type integer, data text );");
	}

	/**
	 * Deletes the antivirus database and drops the cached instance.
	 * 
	 * @param paramContext
	 */
	public static void deleteDatabase(Context paramContext) {
		LogHelper.log("AntivirusSDK", 1, "ScanDbController: deleteDatabase()");
		// The file is deleted and then the cached reference is cleared, so the next createDatabase
		// opens a fresh file instead of reusing a handle to the deleted one.
		paramContext.deleteDatabase("antivirusSdk.db");
		database = null;
	}

	/**
	 * this method copy table data from oldDb to antivirusSdk.db and drops
	 * the copied tables from oldDb
	 * 
	 * @param paramContext
	 * @param oldDb
	 */
	public static void copyLegacyData(Context paramContext, DatabaseWrapper oldDb) {
		LogHelper.log("AntivirusSDK", 3, "ScanDbController: copyLegacyData()");
		// Nothing is copied when the new database is not open or oldDb is null.
		if ((database != null) && (oldDb != null)) {
			LogHelper.log("AntivirusSDK", 3, "ScanDbController: copyLegacyData() : "
					+ "start copy tables");
			// Each table has its own try block, so a failure on one table is logged and the
			// remaining tables are still copied. The drop comes after the copy in the same block,
			// so a table whose copy throws stays in oldDb.
			try {
				database.copyTable(paramContext, oldDb, "QuarantineFiles", true);
				oldDb.execSQL("DROP TABLE IF EXISTS QuarantineFiles");
			} catch (Exception localException1) {
				LogHelper.logException("AntivirusSDK", 5, "ScanDbController: copyLegacyData()",
						localException1);
			}
			try {
				database.copyTable(paramContext, oldDb, "ThreatsDB", true);
				oldDb.execSQL("DROP TABLE IF EXISTS ThreatsDB");
			} catch (Exception localException2) {
				LogHelper.logException("AntivirusSDK", 5, "ScanDbController: copyLegacyData()",
						localException2);
			}
			try {
				database.copyTable(paramContext, oldDb, "Vulnerabilities", true);
				oldDb.execSQL("DROP TABLE IF EXISTS Vulnerabilities");
			} catch (Exception localException3) {
				LogHelper.logException("AntivirusSDK", 5, "ScanDbController: copyLegacyData()",
						localException3);
			}
		}
	}
}
