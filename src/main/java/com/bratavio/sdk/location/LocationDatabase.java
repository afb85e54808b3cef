package com.bratavio.sdk.location;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.logging.LogHelper;

import java.util.ArrayList;

/**
 * Lazily created singleton. The first getInstance opens the database with
 * LocationHelper.getAppContext(), so setAppContext must run before it.
 */
public class LocationDatabase {
	
	private static LocationDatabase instance = null;
	private static DatabaseWrapper database;
	
	
	private LocationDatabase() {
		LocationDbHelper.getInstance().openDatabase(LocationHelper.getAppContext());
		database = LocationDbHelper.getInstance().getDatabase();
	}
	
	
	/**
	 * Returns Instance of LocationDatabase class.
	 * @return LocationDatabase object if not already created,
	 *  if already created returns same object.
	 */
	public static LocationDatabase getInstance() {
		if (instance == null) {
			instance = new LocationDatabase();
		}
		return instance;
	}
	
	/**
	 * Creates the table in database.
	 */
	public void createTable() {
		// traceDateInMillisec defaults to 0. readAll treats 0 as having no timestamp.
		LocationDbHelper.getInstance().getDatabase().execSQL("create table if not exists LocationDB (id integer primary key AUTOINCREMENT,latitude text,longitude text,mcc text,mnc text,traceDateInMillisec integer default 0,isCellLocation bool);");		
	}

	
	public void copyTable(Context context, DatabaseWrapper database) {
		LogHelper.log(LocationConstants.LOG_CATEGORY, 1, "LocationDatabase: Copying table LocationDB");
		try {
			LocationDbHelper.getInstance().getDatabase().copyTable(context, database, 
					"LocationDB", true);
		} catch(Exception e) {
			LogHelper.log(LocationConstants.LOG_CATEGORY, Log.WARN, "LocationDatabase: Error copying table: LocationDB");
		}
	}
	
	
	/**
	 * Inserts entry in database.
	 * @param entry - The entry that needs to be stored in database.
	 */
	void insertEntry(LocationEntry entry) {
		ContentValues values = new ContentValues(6);
		values.put("latitude", entry.getFirstValue());
		values.put("longitude", entry.getSecondValue());
		values.put("mcc", entry.getMcc());
		values.put("mnc", entry.getMnc());
		values.put("isCellLocation", entry.isCellId());
		values.put("traceDateInMillisec", entry.getTimestampObject());
		// The row id returned by insert is written back into the entry through setTimestamp.
		long row_id = database.insert("LocationDB", values);
		entry.setTimestamp(row_id);
	}
	
	/**
	 * Deletes all entries from database.
	 * @return  Number of rows affected.
	 */
	int deleteAll() {
		int rowsAffected = 0;
		try {
			rowsAffected = database.delete("LocationDB", null, null);
		} catch(Exception e) {
			LogHelper.log(LocationConstants.LOG_CATEGORY, Log.WARN, "LocationDatabse.deleteAll(): Exception: "+e);
		}
		return rowsAffected;
	}
	
	
	/**
	 * Read all entries from database & returns ArrayList of LocationEntry
	 * 
	 * @return An ArrayList containing all the stored objects of LocationEntry type.
	 */
	public ArrayList<LocationEntry> readAll() {
		
		ArrayList<LocationEntry> entryList = null;
		
		Cursor cursor = null;
		try {
			cursor = database.query(true, "LocationDB", 
						null, null, null, null, null, null, null);
			if (cursor != null) {
				
				// An empty table gives null, not an empty list. finally still closes the cursor.
				if (cursor.getCount() == 0) {
					return null;
				} else {
					entryList = new ArrayList<LocationEntry>();
					
					cursor.moveToFirst();
					do {
						
						long id = cursor.getLong(cursor.getColumnIndex("id"));
						String lat = cursor.getString(cursor.getColumnIndex("latitude"));
						String longitude = cursor.getString(cursor.getColumnIndex("longitude"));
						String mcc = cursor.getString(cursor.getColumnIndex("mcc"));
						String mnc = cursor.getString(cursor.getColumnIndex("mnc"));
						Long millisec = cursor.getLong(cursor.getColumnIndex("traceDateInMillisec"));
						
						int isCellLocationPresent = cursor.getInt(cursor.getColumnIndex("isCellLocation"));
						
						// A nonzero millisecond timestamp takes precedence. isCellLocation == 1
						// selects the constructor that takes mcc and mnc.
						if (millisec != 0) {
							if(isCellLocationPresent == 1) {
								entryList.add(new LocationEntry(lat, longitude, mcc, mnc, millisec));
							}
							else {
								entryList.add(new LocationEntry(lat, longitude, millisec));								
							}
						}
					    else if(hasColumn("traceDate")) {
					    	String traceDate = cursor.getString(cursor.getColumnIndex("traceDate"));
					    	if(traceDate != null) {
						   		if(isCellLocationPresent == 1) {
						   			entryList.add(new LocationEntry(lat, longitude, mcc, mnc, traceDate));
						   		} 
						   		else {
						   			entryList.add(new LocationEntry(lat, longitude, traceDate));
						   		}
					    	}
					    	else {
					    		// Rows with neither timestamp are deleted during the read, so
					    		// readAll can shrink the table.
					    		LogHelper.log(LocationConstants.LOG_CATEGORY, 
					    				Log.WARN, 
					    				"LocationDatabse.readAll(): traceDateInMillisec = 0 and traceDate null. Deleting entry: " + id);
					    		String s = "id="+id;
					    		database.delete("LocationDB", s, null);
					    	}
					    	
					    }
					    else {
					    	LogHelper.log(LocationConstants.LOG_CATEGORY, 
					    			Log.WARN, 
					    			"LocationDatabse.readAll(): traceDateInMillisec = 0 and traceDate column not present. Deleting entry: " + id);
					    	String s = "id="+id;
					    	database.delete("LocationDB", s, null);
					    }
						
					} while (cursor.moveToNext());
					cursor.close();
				}
			}
			
		} catch(Exception e) {
			// entryList is created before the loop, so an exception part way through returns the
			// rows read up to that point.
			LogHelper.log(LocationConstants.LOG_CATEGORY, Log.WARN, "LocationDatabse.readAll(): Exception: "+e);
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return entryList;
		
	}

	
	/**
	 * Returns true if given colName is present in table
	 * @param colName - Column name that needs to be checked. 
	 * @return boolean - Depending on the presence of colName
	 */
	private boolean hasColumn(String colName) {
		
		String query = "select * from LocationDB";
		
		Cursor cursor = database.rawQuery(query, null);
		
		// getColumnIndex returns -1 for a column the result set lacks.
		if (cursor.getColumnIndex(colName) != -1) {
			cursor.close();
			return true;
		}
		else {
			cursor.close();
			return false;
		}
	}
	
	
	/**
	 * Returns number of rows present in database
	 * @return number of rows present in database, or -1 if it could not be queried
	 */
	int count() {
		// Stays -1 when rawQuery returns null. Callers comparing against 100 or 0 treat that as
		// neither full nor empty.
		int count = -1;
		String query = "select count(*) from LocationDB";
		Cursor cursor = database.rawQuery(query, null);
		if (cursor != null)	{
			cursor.moveToFirst();
			count = cursor.getInt(0);
			cursor.close();
		}
		return count;
	}
	

}
