/*
 * Keeps one process-wide scan database in a static field and defines its schema. createDatabase3
 * opens it with this class as the listener; onCreate stores the wrapper and builds five tables;
 * getDatabase hands the shared wrapper to the storage helpers. deleteDatabase3 resets the field
 * and removes the file.
 */
package com.bratavio.platform.scan.report2;

import android.content.Context;

import com.bratavio.lib.database.DatabaseListener;
import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.logging.LogHelper;

public class ScanDbController implements DatabaseListener
{
	private static DatabaseWrapper database;

	public static void createDatabase3(Context appCtx)
	{
		LogHelper.log("SCANNER", 1, "ScanDbController: createDatabase()");
		// Repeat calls do nothing once a wrapper is held. If opening throws, the field stays null
		// and getDatabase returns null until a later call succeeds.
		if (database == null) 
		{
			try 
			{
				database = new DatabaseWrapper(appCtx, "scan.db", 1, new ScanDbController()); 
			}
			catch (Exception e) 
			{
				LogHelper.log("SCANNER", 5, "ScanDbController: createDatabase()");
			}
		}
	}

	public static DatabaseWrapper getDatabase() 
	{
		return database;
	}

	@Override
	public void onCreate(DatabaseWrapper appDb)
	{
		LogHelper.log("SCANNER", 1, "ScanDbController: onDbCreate()");
		// The field is set from the passed wrapper before createTables runs, because createTables
		// reads only the static field and would fail if createDatabase3 had not assigned it yet.
		database = appDb;
		createTables();
	}

	@Override
	public void onUpgrade(DatabaseWrapper appDb, int oldVersion, int newVersion) 
	{
		// No migration steps; the call is only logged
		LogHelper.log("SCANNER", 1, "ScanDbController: onDbUpgrade()");
	}

	private void createTables()
	{
		// Each statement uses if not exists, so running it against tables that already exist
		// changes nothing. ScanSchedules and ScheduleScanData have no key column, so several rows
		// may share a uuid.
		database.execSQL("create table if not exists ScanEvents (eventId INTEGER PRIMARY KEY,type_id INTEGER,report_for TEXT,virusFound TEXT,detectedVirus TEXT,fileName TEXT,actionTaken INTEGER,version TEXT,virusDatabase NUMERIC,timestamp NUMERIC,appName text,appIcon text,threatType integer);");
		database.execSQL("create table if not exists ScanTypes (status NUMERIC,total_skipped NUMERIC,timeStamp NUMERIC,virusDatabase NUMERIC,version TEXT,end_time NUMERIC,scan_type NUMERIC,start_time NUMERIC,threats_detected NUMERIC,total_deleted NUMERIC,total_quarantined NUMERIC,total_repaired NUMERIC,total_scanned NUMERIC,eventId INTEGER PRIMARY KEY,eventSource int DEFAULT 0,isReportSentToServer int DEFAULT 0);");
		database.execSQL("create table if not exists VirusProtectionReports (eventId INTEGER PRIMARY KEY,timestamp INTEGER,version TEXT,virusDatabase TEXT,type INTEGER,virus TEXT,location TEXT,action INTEGER,eventSource int DEFAULT 0);");
		database.execSQL("create table if not exists ScanSchedules ( uuid text, frequency integer, scanType integer, state integer, date integer, hourOfDay integer, minute integer, day integer );");
		database.execSQL("create table if not exists ScheduleScanData (uuid text, data text );");
		
	}
	
	/**
	 * The file is removed and the static field is cleared, so createDatabase3 opens a new database.
	 */
	public static void deleteDatabase3(Context appCtx) 
	{
		LogHelper.log("SCANNER", 1, "ScanDbController: deleteDatabase()");
		database = null;
		appCtx.deleteDatabase("scan.db");
	}
}
