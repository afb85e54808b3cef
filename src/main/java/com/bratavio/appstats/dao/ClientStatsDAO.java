/*
 * Keeps product details and a few status values in one SQLite table reached through the shared
 * DatabaseHelper, and reads them back field by field. The table and column names are built at run
 * time by passing fixed strings with the arguments 3 and 4 to CharShifter.shiftString. Every
 * ContentValues key and cursor lookup must therefore pass the same source string as the CREATE
 * TABLE statement. The first instance fetches the helper and creates the table, and later
 * instances reuse the static helper. Each method opens the database, runs one statement and calls
 * closeDatabase on its normal return paths. Failures show up as return values, with details logged
 * only when DebugFlags.debugEnabled is set.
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

public class ClientStatsDAO 
{
  /**
   * Shared by all instances; it stays null until the first constructor call, which is the only
   * place that assigns it.
   */
  private static DatabaseHelper dbHelper = null;

  /**
   * Produces each table and column name from a fixed string; every call site in this class passes
   * the shift arguments 3 and 4.
   */
  private CharShifter decoder = new CharShifter();

  public ClientStatsDAO(Context context) 
  {
    // Only the first instance runs createTable, because later instances find the static helper
    // already set.
    if (dbHelper == null) 
    {
      dbHelper = DatabaseHelper.getInstance(context);
      createTable();
    }
  }

  /**
   * Uses CREATE TABLE IF NOT EXISTS, so repeated calls leave an existing table and its rows as
   * they are. Returns false only when execSQL throws SQLiteException, and the finally block closes
   * the database on both paths.
   */
  public boolean createTable() {
    SQLiteDatabase db = dbHelper.openDatabase();
    boolean success = true;

    // Nine columns, the first of which is also the primary key, so a second insert with the same
    // value in it fails. Two INTEGER columns default to 0 when an insert leaves them out.
    String createQuery = "CREATE TABLE IF NOT EXISTS " + decoder.shiftString("FpliqxVxdxs", 3, 4) +
            "(" + decoder.shiftString("FpliqxLD", 3, 4) + " TEXT," +
              decoder.shiftString("SvrhxgwOhy", 3, 4) + " TEXT," +
              decoder.shiftString("Fsxrwv|Grhe", 3, 4) + " INTEGER," +
              decoder.shiftString("OeqkLD", 3, 4) + " INTEGER," +
              decoder.shiftString("RWYiuwlsn", 3, 4) + " TEXT," +
              decoder.shiftString("GiymfiLrio", 3, 4) + " TEXT, " +
              decoder.shiftString("UijWwewys", 3, 4) + " INTEGER DEFAULT 0, " +
              decoder.shiftString("VifOhy", 3, 4) + " TEXT, " +
              decoder.shiftString("Ni|Wwewys", 3, 4) + " INTEGER DEFAULT 0, " +
              "PRIMARY KEY (" + decoder.shiftString("FpliqxLD", 3, 4) + "))";
    try 
    {
      db.execSQL(createQuery);
    } catch (SQLiteException e) {
            if (DebugFlags.debugEnabled) {
                    try {
                            Logger.writeLog("Exception while creating ClientStats table : " + e);
                    } catch (IOException e2) {
                            e2.printStackTrace();
                    }
            }
      success = false;
    } finally {
      dbHelper.closeDatabase();
    }

    return success;
  }	

  /**
   * Copies the first row of the table into productInfo and returns true. Returns false when
   * productInfo is null, when the table is empty or when the query throws SQLiteException. No
   * ordering is requested, so with several rows only the first one the cursor yields is read.
   */
  public boolean lookupClientStats(ProductInfo productInfo)
  {
	  if (DebugFlags.debugEnabled && DebugFlags.traceEnabled)
		{				
		  try {
				Logger.writeLog("ClientStatsDAO::lookupClientStats: Enter");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
    if (productInfo == null) {
    	if (DebugFlags.debugEnabled)
			{
    		try {
				Logger.writeLog("ERROR: ClientStatsDAO::lookupClientStats: invalid params");
			} catch (IOException e) {
				e.printStackTrace();
			}
			}  	  
      return false;
    }

    boolean present = false;
    // There is no WHERE clause, and each column index is looked up by name rather than by
    // position.
    String query = "SELECT  * FROM " + decoder.shiftString("FpliqxVxdxs", 3, 4);

    SQLiteDatabase db = dbHelper.openDatabase();
    Cursor cursor = null;
    try {
      cursor = db.rawQuery(query, null);
      // moveToFirst is false on an empty table, which leaves productInfo untouched and present
      // false.
      if (cursor.moveToFirst()) 
      {      			
		// Each getColumnIndex call passes the same shiftString source used for that column in
		// createTable; a string that matches no column makes getColumnIndex return -1.
		String productName = cursor.getString(cursor
				.getColumnIndex(decoder.shiftString("FpliqxLD", 3, 4)));
		if (productName == null)
			productInfo.productName = null;
		else
			productInfo.productName = productName;

		String productCode = cursor.getString(cursor
				.getColumnIndex(decoder.shiftString("RWYiuwlsn", 3, 4)));
		if (productCode == null)
			productInfo.productCode = null;
		else
			productInfo.productCode = productCode;

		String channel = cursor.getString(cursor
				.getColumnIndex(decoder.shiftString("GiymfiLrio", 3, 4)));
		if (channel == null)
			productInfo.channel = null;
		else
			productInfo.channel = channel;

		String releaseDate = cursor.getString(cursor
				.getColumnIndex(decoder.shiftString("SvrhxgwOhy", 3, 4)));
		if (releaseDate == null)
			productInfo.releaseDate = null;
		else
			productInfo.releaseDate = releaseDate;

		String vendorName = cursor.getString(cursor
				.getColumnIndex(decoder.shiftString("VifOhy", 3, 4)));
		if (vendorName == null)
			productInfo.vendorName = null;
		else
			productInfo.vendorName = vendorName;

		// The first two numeric columns are read with getShort and the last two with getInt.
		short format = cursor.getShort(cursor
				.getColumnIndex(decoder.shiftString("OeqkLD", 3, 4)));
		productInfo.formatVersion = format;

		short minorVersion = cursor.getShort(cursor
				.getColumnIndex(decoder.shiftString("Fsxrwv|Grhe", 3, 4)));
		productInfo.minorVersion = minorVersion;

		int patchLevel = cursor.getInt(cursor
				.getColumnIndex(decoder.shiftString("UijWwewys", 3, 4)));
		productInfo.patchLevel = patchLevel;

		int majorVersion = cursor.getInt(cursor
				.getColumnIndex(decoder.shiftString("Ni|Wwewys", 3, 4)));
		productInfo.majorVersion = majorVersion;        
        
        // Set only after every column has been copied, so an exception midway returns false even
        // though some fields of productInfo may already be overwritten.
        present = true;
      }
    } catch (SQLiteException e) {
            if (DebugFlags.debugEnabled) {
                    try {
                            Logger.writeLog("SQLiteException : " + e);
                    } catch (IOException e2) {
                            e2.printStackTrace();
                    }
            }
    } finally {
      // The cursor is still null when rawQuery itself throws, hence the check before close.
      if (cursor != null)
        cursor.close();

      dbHelper.closeDatabase();
    }

    // The exit trace is only written once the record was read and the database closed
    if (present && DebugFlags.debugEnabled && DebugFlags.traceEnabled)
	{				
	  try {
			Logger.writeLog("ClientStatsDAO::lookupClientStats: Exit");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

    return present;
  }

  /**
   * Returns one text column from the first row. It returns null when the table has no rows or when
   * the query throws SQLiteException. Here the table is named by the literal ClientStats, not by
   * shiftString.
   */
  public String getKey() 
  {		  	  
    SQLiteDatabase db = dbHelper.openDatabase();
	Cursor cursor = null;
    String key = null;

    try 
    {
      cursor = db.rawQuery("SELECT " + decoder.shiftString("VifOhy", 3, 4)  + " FROM ClientStats",  null);
      if (cursor.moveToFirst())
        key = cursor.getString(cursor.getColumnIndex(decoder.shiftString("VifOhy", 3, 4)));

    } catch (SQLiteException e) {
    	if (DebugFlags.debugEnabled)
		{
    		try {
				Logger.writeLog("SQLiteException : " + e);
			} catch (IOException e1) {	
				e1.printStackTrace();
			}
		}    	
    } finally {
      if (cursor != null)
        cursor.close();

      dbHelper.closeDatabase();
    }

    return key;
  }



  /**
   * Follows the same pattern as getKey but for an integer column. The result is 0 when no row
   * exists or the query fails, so callers cannot tell those cases from a stored 0.
   */
  public int getCounter() 
  {		  	  
    SQLiteDatabase db = dbHelper.openDatabase();
	Cursor cursor = null;
    int counter = 0;

    try 
    {
      cursor = db.rawQuery("SELECT " + decoder.shiftString("Ni|Wwewys", 3, 4)  + " FROM ClientStats",  null);
      if (cursor.moveToFirst())
        counter = cursor.getInt(cursor.getColumnIndex(decoder.shiftString("Ni|Wwewys", 3, 4)));

    } catch (SQLiteException e) {
    	if (DebugFlags.debugEnabled)
		{
    		try {
				Logger.writeLog("SQLiteException : " + e);
			} catch (IOException e1) {	
				e1.printStackTrace();
			}
		}    	
    } finally {
      if (cursor != null)
        cursor.close();

      dbHelper.closeDatabase();
    }

    return counter;
  }

  /**
   * Reads, from the first row, the column declared with DEFAULT 0 in createTable. It returns 0
   * when there is no row or the query throws.
   */
  public int getRegStatus() 
  {		  	  
    SQLiteDatabase db = dbHelper.openDatabase();
	Cursor cursor = null;
    int counter = 0;

    try 
    {
      cursor = db.rawQuery("SELECT " + decoder.shiftString("UijWwewys", 3, 4)  + " FROM ClientStats",  null);
      if (cursor.moveToFirst())
        counter = cursor.getInt(cursor.getColumnIndex(decoder.shiftString("UijWwewys", 3, 4)));

    } catch (SQLiteException e) {
    	if (DebugFlags.debugEnabled)
		{
    		try {
				Logger.writeLog("SQLiteException : " + e);
			} catch (IOException e1) {	
				e1.printStackTrace();
			}
		}    	
    } finally {
      if (cursor != null)
        cursor.close();

      dbHelper.closeDatabase();
    }

    return counter;
  }  

  /**
   * Writes regStatus into every row, because update gets no WHERE clause. Returns false when no
   * row changed, as on an empty table. The lock is on this instance only, while the helper is
   * shared by all instances.
   */
  public synchronized boolean updateRegStatus(int regStatus) 
  {
	  boolean success = true;
	  if (DebugFlags.debugEnabled && DebugFlags.traceEnabled)
		{				
			try {
				Logger.writeLog("ClientStatsDAO::updateRegStatus: Enter");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	    SQLiteDatabase db = dbHelper.openDatabase();

	    ContentValues cv = new ContentValues();
		cv.put(decoder.shiftString("UijWwewys", 3, 4), regStatus);
		// update returns the number of rows it changed; with one stored row it returns 1, so
		// success stays true.
		if (db.update(decoder.shiftString("FpliqxVxdxs", 3, 4), cv, null, null) == 0) {
			if (DebugFlags.debugEnabled) {
				try {
					Logger.writeLog("ClientStatsDAO::updateRegStatus : db.update() returned 0");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			success = false;
			// Both branches close the database before returning, and the exit trace is written
			// only on the success branch.
			dbHelper.closeDatabase();
		} else {
			dbHelper.closeDatabase();

			if (DebugFlags.debugEnabled && DebugFlags.traceEnabled) {
				try {
					Logger.writeLog("ClientStatsDAO::updateRegStatus: Exit");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	 
	    return success;
  } 

  /**
   * Sets the authkey and counter columns together in a single UPDATE on every row. Like
   * updateRegStatus, it needs an existing row and returns false on an empty table.
   */
  public synchronized boolean updateKey(String authkey, int counter) 
  {
	  boolean success = true;
	  if (DebugFlags.debugEnabled && DebugFlags.traceEnabled)
		{				
			try {
				Logger.writeLog("ClientStatsDAO::updateKey: Enter");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	    SQLiteDatabase db = dbHelper.openDatabase();

	    ContentValues cv = new ContentValues();		
		cv.put(decoder.shiftString("VifOhy", 3, 4), authkey);		
		cv.put(decoder.shiftString("Ni|Wwewys", 3, 4), counter);
		if (db.update(decoder.shiftString("FpliqxVxdxs", 3, 4), cv, null, null) == 0) {
			if (DebugFlags.debugEnabled) {
				try {
					Logger.writeLog("ClientStatsDAO::updateKey : db.update() returned 0");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			success = false;
			dbHelper.closeDatabase();
		} else {
			dbHelper.closeDatabase();

			if (DebugFlags.debugEnabled && DebugFlags.traceEnabled) {
				try {
					Logger.writeLog("ClientStatsDAO::updateKey: Exit");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	 
	    return success;
  } 

  /**
   * Adds one row built from all nine fields of productInfo. Returns false for a null productInfo
   * or when insert returns -1. A row that already holds the same primary-key value is one such
   * case; updateClientStats changes an existing row instead.
   */
  public boolean insertClientStats(ProductInfo productInfo)
  {
	  boolean success = false;
		if (DebugFlags.debugEnabled && DebugFlags.traceEnabled)
		{				
			try {
				Logger.writeLog("ClientStatsDAO::insertClientStats: Enter");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		if (productInfo == null) {
			if (DebugFlags.debugEnabled) {
				try {
					Logger.writeLog("ClientStatsDAO::insertClientStats : CacheFieldsObj is null");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			SQLiteDatabase db = dbHelper.openDatabase();
			ContentValues cv = new ContentValues();
			
			// Every column is given a value here, so the DEFAULT 0 clauses never apply to rows
			// this method creates.
			cv.put(decoder.shiftString("FpliqxLD", 3, 4), productInfo.productName);
			cv.put(decoder.shiftString("GiymfiLrio", 3, 4), productInfo.channel);
			cv.put(decoder.shiftString("RWYiuwlsn", 3, 4), productInfo.productCode);
			cv.put(decoder.shiftString("SvrhxgwOhy", 3, 4), productInfo.releaseDate);
			cv.put(decoder.shiftString("Fsxrwv|Grhe", 3, 4), productInfo.minorVersion);
			cv.put(decoder.shiftString("OeqkLD", 3, 4), productInfo.formatVersion);
			cv.put(decoder.shiftString("UijWwewys", 3, 4), productInfo.patchLevel);
			cv.put(decoder.shiftString("VifOhy", 3, 4), productInfo.vendorName);
			cv.put(decoder.shiftString("Ni|Wwewys", 3, 4), productInfo.majorVersion);
			// insert returns the new row id, or -1 on failure, so any other value counts as
			// success.
			if (-1 == db.insert(decoder.shiftString("FpliqxVxdxs", 3, 4), null, cv)) {
				if (DebugFlags.debugEnabled) {
					try {
						Logger.writeLog("ClientStatsDAO::insertClientStats : db.insert() returned -1");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				dbHelper.closeDatabase();
			} else {
				success = true;
				dbHelper.closeDatabase();

				if (DebugFlags.debugEnabled && DebugFlags.traceEnabled) {
					try {
						Logger.writeLog("ClientStatsDAO::insertClientStats: Exit");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return success;
  } 

  /**
   * Overwrites all nine columns, including the primary-key column, in every row with the values
   * from productInfo. Returns false when productInfo is null or when update changes no rows, for
   * example on an empty table.
   */
  public boolean updateClientStats(ProductInfo productInfo)
  {
	  boolean success = false;
		if (DebugFlags.debugEnabled && DebugFlags.traceEnabled)
		{				
			try {
				Logger.writeLog("ClientStatsDAO::updateClientStats: Enter");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		if (productInfo == null) {
			if (DebugFlags.debugEnabled) {
				try {
					Logger.writeLog("ClientStatsDAO::updateClientStats : CacheFieldsObj is null");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			SQLiteDatabase db = dbHelper.openDatabase();
			ContentValues cv = new ContentValues();
			
			cv.put(decoder.shiftString("FpliqxLD", 3, 4), productInfo.productName);
			cv.put(decoder.shiftString("GiymfiLrio", 3, 4), productInfo.channel);
			cv.put(decoder.shiftString("RWYiuwlsn", 3, 4), productInfo.productCode);
			cv.put(decoder.shiftString("SvrhxgwOhy", 3, 4), productInfo.releaseDate);
			cv.put(decoder.shiftString("Fsxrwv|Grhe", 3, 4), productInfo.minorVersion);
			cv.put(decoder.shiftString("OeqkLD", 3, 4), productInfo.formatVersion);
			cv.put(decoder.shiftString("UijWwewys", 3, 4), productInfo.patchLevel);
			cv.put(decoder.shiftString("VifOhy", 3, 4), productInfo.vendorName);
			cv.put(decoder.shiftString("Ni|Wwewys", 3, 4), productInfo.majorVersion);
			if (db.update(decoder.shiftString("FpliqxVxdxs", 3, 4), cv, null, null) == 0) {
				if (DebugFlags.debugEnabled) {
					try {
						Logger.writeLog("ClientStatsDAO::updateClientStats : db.update() returned 0");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				dbHelper.closeDatabase();
			} else {
				success = true;
				dbHelper.closeDatabase();

				if (DebugFlags.debugEnabled && DebugFlags.traceEnabled) {
					try {
						Logger.writeLog("ClientStatsDAO::updateClientStats: Exit");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return success;
  } 
  
  
  /**
   * Removes every row from the table. The WHERE clause "1" is always true and makes delete report
   * how many rows it removed. An already empty table therefore gives 0 and a false result.
   */
  public synchronized boolean deleteCacheRecord3() 
  {
	  if (DebugFlags.debugEnabled && DebugFlags.traceEnabled)
		{
			try {
				Logger.writeLog("ClientStatsDAO::deleteCacheRecord: Enter");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		SQLiteDatabase db = dbHelper.openDatabase();

		// Starts as true and is cleared only when delete reports 0 rows removed.
		boolean success = true;
		if (db.delete(decoder.shiftString("FpliqxVxdxs", 3, 4), "1", null) == 0) {
			if (DebugFlags.debugEnabled) {
				try {
					Logger.writeLog("ClientStatsDAO::deleteCacheRecord(md5) : db.delete() returned 0");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			success = false;
			dbHelper.closeDatabase();
		} else {
			dbHelper.closeDatabase();

			if (DebugFlags.debugEnabled && DebugFlags.traceEnabled) {
				try {
					Logger.writeLog("ClientStatsDAO::deleteCacheRecord: Exit");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return success;
	}  
   
}
