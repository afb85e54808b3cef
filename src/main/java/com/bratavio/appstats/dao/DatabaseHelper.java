/*
 * Gives the app one shared SQLite connection with a reference count. Callers get the single helper
 * from getInstance, then pair each openDatabase with one closeDatabase. The first open opens the
 * writable database, and the last close closes it. The static decoder turns the shifted literals
 * into file names at run time. onCreate adds no tables, so callers such as ScanResult create their
 * own schema after opening.
 */
package com.bratavio.appstats.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bratavio.cloudscan.DebugFlags;
import com.bratavio.cloudscan.Logger;
import com.bratavio.cloudscan.util.CharShifter;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static volatile DatabaseHelper instance = null;
	private static SQLiteDatabase database;
	/**
	 * Must be non-null before the constructor runs; getInstance assigns it first for that reason.
	 */
	private static  CharShifter decoder = null;
	/**
	 * Counts callers that currently hold the shared database; it changes only inside the
	 * synchronized open and close methods.
	 */
	private AtomicInteger openCount = new AtomicInteger();
	
	private DatabaseHelper(Context mContext) {
		// Registers version 1 under a decoded name and uses the default cursor factory.
		super(mContext, decoder.shiftString("Y6bHEEstLrio", 3, 4), null, 1);
		
		// If a database file exists under a second decoded name, it is renamed to this helper's
		// name, and a database under a third decoded name is deleted.
		File m_CLDCacheFil = mContext.getDatabasePath(decoder.shiftString("PsqkrHEEstLrio", 3, 4));
		
		if(m_CLDCacheFil.exists())
		{
			File tempFile = new File(mContext.getDatabasePath(decoder.shiftString("PsqkrHEEstLrio", 3, 4)).getParent(), decoder.shiftString("Y6bHEEstLrio", 3, 4));
			m_CLDCacheFil.renameTo(tempFile);
			mContext.deleteDatabase(decoder.shiftString("DtsMqjrHB", 3, 4));
		}

	}
	
	public static synchronized DatabaseHelper getInstance(Context mContext)
	{
		if(DebugFlags.debugEnabled == true)
		{
			if(DebugFlags.traceEnabled == true)
			{
				try {
					Logger.writeLog("CacheManager::getCacheMngrObject: Enter");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// A new decoder is created on every call, before the constructor at the next step can need
		// it.
		decoder = new CharShifter();
		// The whole method is synchronized, so only the first call creates the helper and later
		// calls return the same object.
		if (instance == null) {
			// To make thread safe
			synchronized (DatabaseHelper.class) {
				instance = new DatabaseHelper(mContext);

				if(DebugFlags.debugEnabled == true)
				{
					if(DebugFlags.traceEnabled == true)
					{
						try {
							Logger.writeLog("CacheManager::getCacheMngrObject: m_CLDCacheMngrObj created");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		if(DebugFlags.debugEnabled == true)
		{
			if(DebugFlags.traceEnabled == true)
			{
				try {
					Logger.writeLog("CacheManager::getCacheMngrObject: Exit");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return instance;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		if(DebugFlags.debugEnabled == true)
		{
			if(DebugFlags.traceEnabled == true)
			{
				try {
					Logger.writeLog("CacheManager::onCreate: Enter");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
        
		if(DebugFlags.debugEnabled == true)
		{
			if(DebugFlags.traceEnabled == true)
			{
				try {
					Logger.writeLog("CacheManager::onCreate: Exit");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading recreates nothing, because onCreate only logs.
		onCreate(db);
	 
	}
	
	public synchronized SQLiteDatabase openDatabase()
	{
		if(DebugFlags.debugEnabled == true)
		{
			if(DebugFlags.traceEnabled == true)
			{
				try {
					Logger.writeLog("CacheManager::openDatabase: Enter");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// Only the transition from 0 to 1 opens the database; for example, a second caller moves
		// the count from 1 to 2 and gets the handle that is already open.
		if(openCount.incrementAndGet() == 1)
		{
			if(DebugFlags.debugEnabled == true)
			{
				if(DebugFlags.traceEnabled == true)
				{
					try {
						Logger.writeLog("CacheManager::openDatabase: Calling getWritableDatabase()");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			database = this.getWritableDatabase();
		}
		
		if(DebugFlags.debugEnabled == true)
		{
			if(DebugFlags.traceEnabled == true)
			{
				try {
					Logger.writeLog("CacheManager::openDatabase: Exit");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		// Every caller gets the same static handle, which stays valid until the count returns to
		// zero.
		return database;
	}
	
	public synchronized void closeDatabase()
	{
		if(DebugFlags.debugEnabled == true)
		{
			if(DebugFlags.traceEnabled == true)
			{
				try {
					Logger.writeLog("CacheManager::closeDatabase: Enter");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		// Closes only when the last holder leaves; an unmatched extra close would drive the count
		// below zero, and a later open would then not reopen the database.
		if(openCount.decrementAndGet() == 0)
		{
			if(DebugFlags.debugEnabled == true)
			{
				if(DebugFlags.traceEnabled == true)
				{
					try {
						Logger.writeLog("CacheManager::closeDatabase: Calling m_SQLiteDBObj.close()");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			database.close();
		}
		
		if(DebugFlags.debugEnabled == true)
		{
			if(DebugFlags.traceEnabled == true)
			{
				try {
					Logger.writeLog("CacheManager::closeDatabase: Exit");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	

}
