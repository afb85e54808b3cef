/*
 * Stores threat records in the ThreatsDB table reached through ScanDbController.getDatabase(),
 * matching rows by a resolution code together with either the application package name or the file
 * location. add3 is the write path: before inserting, it looks for an existing row in the same
 * resolution state and refreshes that row instead, so a matching row is updated rather than
 * duplicated. Only real inserts reach the registered observers. Other methods move rows between
 * resolution codes 0, 1 and 3 by package, delete rows by resolution, scan id, age or location, and
 * read the rows of one resolution code newest first. Database operations catch and log their
 * exceptions rather than throwing, and those that return a value report failure as -1, false or an
 * empty list.
 */
package com.bratavio.sdk.antivirus;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.bratavio.lib.logging.LogHelper;

import java.util.ArrayList;

/**
 * A lazily created singleton; besides the observer list, all of its state lives in the database
 * table.
 */
public class ThreatsDb
{
    /**
     * Created on the first getInstance call and shared by every later call.
     */
    private static ThreatsDb instance = null;

    /**
     * Column order carries meaning: methods address columns by index (2 resolution, 4 location, 7
     * timestamp, 8 scanId, 10 package name), the array is the projection for getThreats2, and add3
     * fills values by index, so inserting or reordering names shifts every index use.
     */
    private String columns[] = { "threatType", "foundIn", "resolution",
            "actionTaken", "location", "virusName", "virusType", "timestamp",
            "scanId", "applicationThreatName", "applicationThreatPackageName",
            "eventSource", "virusDbVersion", "virusDbDate" };

    /**
     * Sentinel -1: clearResolvedThreats treats it as no scan filter, and the getters pass it as
     * the days argument of getThreats2, where -1 means no age cutoff.
     */
    private static int noScanId = -1;

    /**
     * Told of every newly inserted entry.
     */
    private final ArrayList<ThreatsObserver> observers = new ArrayList<>();

    private ThreatsDb()
    {

    }

    public static ThreatsDb getInstance()
    {
        if (instance == null)
        {
            instance = new ThreatsDb();
        }

        return instance;
    }

    /**
     * contains uses equals, so an observer already present, or one equal to it, is not added twice
     * and is notified once per insert.
     */
    public void addObserver(ThreatsObserver observer)
    {
        if (!observers.contains(observer))
        {
            observers.add(observer);
        }
    }

    /**
     * Returns the insert result for a new row, the update count when an existing row was
     * refreshed, or -1 on failure. Resolution 2 matches an existing row by location. Resolution 1
     * matches by package name, first among resolution 1 rows and then among resolution 3 rows,
     * which are switched back to 1. Any other resolution code always inserts.
     */
    public final long add3(ThreatEntry threatEntry)
    {
        long insertResult = -1;

        LogHelper.log("AntivirusSDK", Log.DEBUG,
                "ThreatsDb: add() : " + threatEntry.toString());

        try
        {
            if (threatEntry.getResolution() == 2)
            {
                if (existsQuarantinedEntry2(threatEntry))
                {
                    LogHelper.log("AntivirusSDK",
                            Log.DEBUG, "ThreatsDb: add() : entry present in Quarantine list");
                    // Refreshes foundIn, scanId and timestamp of the matching row and returns
                    // early, so observers are not notified.
                    insertResult = updateThreatDetails2(threatEntry);
                    return insertResult;
                }
            }
            else if (threatEntry.getResolution() == 1)
            {
                if (existsUnresolvedEntry2(threatEntry))
                {
                    LogHelper.log("AntivirusSDK",
                            Log.DEBUG, "ThreatsDb: add() : entry present in Unresolved list");
                    insertResult = updateThreatDetails2(threatEntry);
                    return insertResult;
                }
                else if (existsIgnoredEntry2(threatEntry))
                {
                    LogHelper.log("AntivirusSDK",
                            Log.DEBUG, "ThreatsDb: add() : entry present in Ignore list");
                    // The resolution 3 row becomes resolution 1 again with the new scan details;
                    // the early return skips the observers.
                    insertResult = updateIgnoredToUnresolved2(threatEntry);
                    return insertResult;
                }
            }

            ContentValues contentValues = new ContentValues();

            contentValues.put(columns[0], threatEntry.getThreatType());
            contentValues.put(columns[1], threatEntry.getFoundIn());
            contentValues.put(columns[2], threatEntry.getResolution());
            contentValues.put(columns[3], threatEntry.getActionTaken());
            contentValues.put(columns[4], threatEntry.getLocation());
            contentValues.put(columns[5], threatEntry.getVirusName());
            contentValues.put(columns[6], threatEntry.getVirusType());
            contentValues.put(columns[7], threatEntry.getTimestamp());
            contentValues.put(columns[8], threatEntry.getScanId());
            contentValues.put(columns[9], threatEntry.getApplicationThreatName());
            contentValues.put(columns[10],
                    threatEntry.getApplicationThreatPackageName());
            contentValues.put(columns[11], threatEntry.getEventSource());
            contentValues.put(columns[12], threatEntry.getVirusDbVersion());
            contentValues.put(columns[13], threatEntry.getVirusDbDate());

            insertResult = ScanDbController.getDatabase()
                    .insert("ThreatsDB", contentValues);
            LogHelper.log("AntivirusSDK", 1,
                    "ThreatsDb: add() : insertResult: " + insertResult);
            // Only a positive result counts as a stored row. Observers are iterated over a copy,
            // so a callback that calls addObserver cannot break the loop with a
            // ConcurrentModificationException.
            if (insertResult > 0)
            {
                for (ThreatsObserver observer : new ArrayList<>(observers))
                {
                    observer.onThreatAdded(threatEntry);
                }
            }
        }
        catch (Exception e)
        {
            LogHelper.logException("AntivirusSDK",
                    Log.WARN, "ThreatsDb: add()", e);
        }
        return insertResult;
    }

    public ArrayList<ThreatEntry> getResolvedThreats()
    {
        LogHelper.log("AntivirusSDK", Log.DEBUG,
                "ThreatsDb: getResolvedThreats()");
        // noScanId fills the days parameter here, so every resolution 0 row is returned regardless
        // of age, newest first.
        return getThreats2(0, noScanId);
    }

    /**
     * Sets resolution to 0 on the package's resolution 1 and 3 rows; rows with resolution 2 or
     * already 0 are untouched. Returns the changed row count, or -1 on error.
     */
    public long updateResolutionAsResolved(String packageName)
    {
        long updateResult = -1;

        LogHelper.log("AntivirusSDK", 1,
                "ThreatsDb: updateResolutionAsResolved() : package name: "
                        + packageName);

        try
        {
            String whereClause = buildPackageFilter ();

            ContentValues contentValue = new ContentValues (1);
            contentValue.put (columns[2], 0);

            // The package name is bound to the single placeholder in buildPackageFilter; a null
            // name is bound as the text "null".
            updateResult = ScanDbController.getDatabase().update (
                    "ThreatsDB", contentValue, whereClause, String.valueOf (packageName));

            LogHelper.log ( "AntivirusSDK",
                    1, "ThreatsDb: updateResolutionAsResolved() : Result: "
                    + updateResult );
        }
        catch (Exception e)
        {
            LogHelper.logException ("AntivirusSDK",
                    Log.WARN, "ThreatsDb: updateResolutionAsResolved() : ", e);
        }

        return updateResult;
    }

    /**
     * Deletes resolution 0 rows: all of them when scanId is noScanId, otherwise only that scan's
     * rows. For scanId 7 the clause is "resolution = 0 and scanId =7". Returns the deleted count
     * narrowed to int, or -1 on error.
     */
    public int clearResolvedThreats(int scanId) {
    	int removeStatus = -1;
        LogHelper.log ( "AntivirusSDK",
                Log.DEBUG, "ThreatsDb: clearResolvedThreats() : ScanId: "
                + scanId );

        try
        {
            String[] whereArgs = new String[]
            { };
            String whereClause = "resolution = 0";

            if (scanId != noScanId)
            {
                // scanId is an int, so only digits are concatenated; the empty whereArgs matches a
                // clause that has no placeholders.
                whereClause += " and scanId =" + scanId;
            }
            long delRes = ScanDbController.getDatabase()
                    .delete ("ThreatsDB", whereClause, whereArgs);

            LogHelper.log ( "AntivirusSDK",
                    Log.DEBUG, "ThreatsDb: clearResolvedThreats() : delete result: "
                    + delRes );
            removeStatus = (int)delRes;
        }
        catch (Exception e)
        {
            LogHelper.logException ("AntivirusSDK",
                    Log.WARN, "ThreatsDb: clearResolvedThreats() : ", e);
        }
        
		return removeStatus;
    }

    public ArrayList<ThreatEntry> getUnresolvedThreats()
    {
        // Same as getResolvedThreats, but for resolution 1: no age cutoff, newest first, and an
        // empty list on error.
        return getThreats2(1, noScanId);
    }

    /**
     * True when at least one resolution 1 row has the entry's package name; only the row count is
     * read. A query failure is logged and reported as false, which makes add3 fall through to the
     * next check or to an insert.
     */
    private boolean existsUnresolvedEntry2(ThreatEntry threatEntry) {
		boolean isPresent = false;
		LogHelper.log("AntivirusSDK",
				Log.DEBUG, "ThreatsDb: existsUnresolvedEntry()");
		
		String    selectionCondition;
		String 	  rawQuery;
		
		selectionCondition = columns[2] + " = 1"
				+ " and " +  columns[10] + " =?";
		rawQuery = "select * from ThreatsDB where " + selectionCondition;
		Cursor cursor = null;
		try {
			cursor = ScanDbController.getDatabase()
					.rawQuery(rawQuery, new String[] { String.valueOf(threatEntry.getApplicationThreatPackageName()) });

			if (cursor != null) {
				int unresolvedEntryCount = cursor.getCount();
				if (unresolvedEntryCount > 0) {
					cursor.close();
					isPresent = true;
				} else {
					cursor.close();
				}
			}
		} catch (Exception e) {
			LogHelper.logException(
					"AntivirusSDK", Log.WARN,
					"ThreatsDb: existsUnresolvedEntry()", e);
		}

		return isPresent;
	}

	/**
	 * Static, so it can be called without the singleton. Deletes the package's resolution 1 and 3
	 * rows and returns the deleted count (0 when none matched) or -1 on error; rows with
	 * resolution 0 or 2 are kept.
	 */
	public static long removeUnresolvedEntry2(String packageName) {
		long removeResult = -1;
		String whereClause = "applicationThreatPackageName=?"
				+ " AND (resolution = 1"
				+ " OR resolution = 3)";
		try
		{
			  
			   removeResult = ScanDbController.getDatabase()
					.delete("ThreatsDB",whereClause,
							new String[] { String.valueOf(packageName) });
		 
			 if(removeResult > 0){
					LogHelper.log ("AntivirusSDK",
							1, "ThreatsDb: removeUnresolvedEntry(): Unresolved threat found clean");
				}
		 }catch (Exception e)
	    {
	        LogHelper.logException ("AntivirusSDK",
	                Log.WARN, "ThreatsDb: removeUnresolvedEntry()", e);
	    }
		 
		return removeResult;
	}

    public ArrayList<ThreatEntry> getIgnoredThreats()
    {
        LogHelper.log("AntivirusSDK", Log.DEBUG,
                "ThreatsDb: getIgnoredThreats()");
        // Resolution 3 rows, with no age cutoff, newest first.
        return getThreats2(3, noScanId);
    }

    /**
     * Works like updateResolutionAsResolved but writes 3 instead of 0 to the same resolution 1 and
     * 3 rows of the package, so a row that already has resolution 3 still counts as updated.
     */
    public long updateResolutionAsIgnored(String packageName)
    {
        long updateResult = -1;

        LogHelper.log("AntivirusSDK", Log.DEBUG,
                "ThreatsDb: updateResolutionAsIgnored() : package name: "
                        + packageName);

        try
        {
            String whereClause = buildPackageFilter ();

            ContentValues contentValue = new ContentValues (1);
            contentValue.put (columns[2], 3);

            updateResult = ScanDbController.getDatabase().update (
                    "ThreatsDB", contentValue, whereClause, String.valueOf (packageName));

            LogHelper.log ( "AntivirusSDK",
                    1, "ThreatsDb: updateResolutionAsIgnored() :updateResult: "
                    + updateResult );
        }
        catch (Exception e)
        {
            LogHelper.logException ("AntivirusSDK",
                    Log.WARN, "ThreatsDb: updateResolutionAsIgnored() : ", e);
        }

        return updateResult;
    }

    /**
     * Turns resolution 3 rows back into 1 and refreshes foundIn, scanId and timestamp. Threat type
     * 0 selects rows by package name and any other type by location; the same flag picks the bind
     * value below, so the clause and its argument stay in step. Returns the updated count, or -1.
     */
    private long updateIgnoredToUnresolved2(ThreatEntry threatEntry) {
		long updateResult = -1;
		LogHelper.log("AntivirusSDK",
				Log.DEBUG, "ThreatsDb: updateIgnoredToUnresolved()");

		try {

			String whereClause;
			boolean byPackage = threatEntry.getThreatType() == 0;
			if (byPackage) {
				whereClause = columns[2] + "=3"
						+ " and "
						+ columns[10] + "=?";
			} else {
				whereClause = columns[2] + "=3"
						+ " and "
						+ columns[4] + "=?";
			}

			ContentValues cv = new ContentValues();
			cv.put(columns[1], threatEntry.getFoundIn());
			cv.put(columns[8], threatEntry.getScanId());
			cv.put(columns[7], threatEntry.getTimestamp());
			cv.put(columns[2], 1);

			if (byPackage) {
				updateResult = ScanDbController.getDatabase()
						.update("ThreatsDB", cv, whereClause,
								String.valueOf(threatEntry.getApplicationThreatPackageName()));
			} else {
				updateResult = ScanDbController.getDatabase()
						.update("ThreatsDB", cv, whereClause,
								String.valueOf(threatEntry.getLocation()));
			}
			LogHelper.log("AntivirusSDK",
					1,
					"ThreatsDb: updateIgnoredToUnresolved() : Result: "
							+ updateResult);
		} catch (Exception e) {
			LogHelper.log("AntivirusSDK",
					Log.WARN, "ThreatsDb: updateIgnoredToUnresolved() : " + e);
		}

		return updateResult;
	}
    
    /**
     * Same check as existsUnresolvedEntry2, but for resolution 3 rows of the package; returns
     * false when nothing matches or on error.
     */
    private boolean existsIgnoredEntry2(ThreatEntry threatEntry)
    {
        boolean isPresent = false;
        LogHelper.log ("AntivirusSDK",
                Log.DEBUG, "ThreatsDb: existsIgnoredEntry()");
        
        String    selectionCondition;
        String 	  rawQuery;
        
        selectionCondition = columns[2] + " = 3"
                + " and " +  columns[10] + " =?";
        rawQuery = "select * from ThreatsDB where " + selectionCondition;
        Cursor cursor = null;
        try
        {
            cursor = ScanDbController.getDatabase().rawQuery (
                    rawQuery, new String[]
                    {
                        String.valueOf (threatEntry.getApplicationThreatPackageName ())
                    });

            if (cursor != null)
            {
                int ignoreEntryCount = cursor.getCount ();
                if (ignoreEntryCount > 0)
                {
                    cursor.close ();
                    isPresent = true;
                }
                else
                {
                    cursor.close ();
                }
            }
        }
        catch (Exception e)
        {
            LogHelper.logException (
                    "AntivirusSDK", Log.WARN,
                    "ThreatsDb: existsIgnoredEntry()", e);
        }

        return isPresent;
    }

    /**
     * Deletes resolution 2 rows whose timestamp is at or before the given cutoff. The cutoff is
     * compared with the stored timestamp as given, so it must use the same units as ThreatEntry
     * timestamps. Both values are bound as strings; returns the deleted count, or -1.
     */
    public long deleteOldQuarantineEntries2(long timestamp) {
		long deleteResult = -1;
		LogHelper.log("AntivirusSDK",
				Log.DEBUG, "ThreatsDb: deleteOldQuarantineEntries()");

		try {
			deleteResult = ScanDbController
					.getDatabase()
					.delete("ThreatsDB",
							columns[2] + "=? AND " + columns[7] + "<=?",
							new String[] { Integer
									.toString(2),
									Long.toString(timestamp) });
			LogHelper.log("AntivirusSDK",
					1,
					"ThreatsDb: deleteOldQuarantineEntries() : Delete Result: "
							+ deleteResult);
		} catch (Exception e) {
			LogHelper.logException(
					"AntivirusSDK", Log.WARN,
					"ThreatsDb: deleteOldQuarantineEntries()", e);
		}

		return deleteResult;
	}
    
    /**
     * Matches resolution 2 rows by location only, whatever the threat type, unlike the
     * package-name match that add3 uses for resolution 1.
     */
    private boolean existsQuarantinedEntry2(ThreatEntry threatEntry)
    {
		boolean isPresent = false;
		LogHelper.log("AntivirusSDK",
				Log.DEBUG, "ThreatsDb: existsQuarantinedEntry()");
		String selectionCondition = columns[2] + " = 2"
				+ " and " + columns[4]
				+ " =?";
		String rawQuery = "select * from ThreatsDB where " + selectionCondition;
		
		  Cursor cursor = null;
	        try
	        {
	            cursor = ScanDbController.getDatabase().rawQuery (
	                    rawQuery, new String[]
	                    {
	                        String.valueOf (threatEntry.getLocation ())
	                    });

	            if (cursor != null)
	            {
	                int quarEntryCount = cursor.getCount ();
	                if (quarEntryCount > 0)
	                {
	                    cursor.close ();
	                    LogHelper.log (
	                            "AntivirusSDK", Log.DEBUG,
	                            "ThreatsDb: existsQuarantinedEntry() : Quarantined entry exists");
	                    isPresent = true;
	                    
	                }
	                else
	                {
	                    cursor.close ();
	                }
	            }
	        }
	        catch (Exception e)
	        {
	            LogHelper.logException (
	                    "AntivirusSDK", Log.WARN,
	                    "ThreatsDb: existsQuarantinedEntry()", e);
	        }

	        return isPresent;
	}
    
    /**
     * Refreshes foundIn, scanId and timestamp of rows in the entry's own resolution state, leaving
     * the resolution, names and database version fields as stored. For example, an entry with
     * resolution 1, type 0 and package p updates the rows where resolution=1 and
     * applicationThreatPackageName=p. Returns the updated count, or -1.
     */
    private long updateThreatDetails2(ThreatEntry threatEntry) {

		long updateResult = -1;

		LogHelper.log("AntivirusSDK",
				Log.DEBUG, "ThreatsDb: updateThreatDetails()");

		try {
			String whereClause;
			String whereArg;

			// The resolution is an int and is concatenated; only the package or location text is
			// bound as an argument.
			whereClause = columns[2] + "=" + threatEntry.getResolution();

			if (threatEntry.getThreatType() == 0) {
				whereClause += " and " + columns[10] + "=?";
				whereArg = threatEntry.getApplicationThreatPackageName();
			} else {
				whereClause += " and " + columns[4] + "=?";
				whereArg = threatEntry.getLocation();
			}

			ContentValues cv = new ContentValues();
			cv.put(columns[1], threatEntry.getFoundIn());
			cv.put(columns[8], threatEntry.getScanId());
			cv.put(columns[7], threatEntry.getTimestamp());

			updateResult = ScanDbController.getDatabase()
					.update("ThreatsDB", cv, whereClause, String.valueOf(whereArg));
			LogHelper.log("AntivirusSDK",
					1, "ThreatsDb: updateThreatDetails() : update result: "
							+ updateResult);
		} catch (Exception e) {
			LogHelper.log("AntivirusSDK",
					Log.WARN, "ThreatsDb: updateThreatDetails() : " + e.getMessage());
		}

		return updateResult;
	}

    /**
     * Selection for unresolved or ignored entries of one package; the package
     * name is bound as the only selection argument.
     */
    private String buildPackageFilter ()
    {
        // For a package p the clause reads applicationThreatPackageName=? and (resolution=1 or
        // resolution=3), with p bound to the placeholder.
        String whereClause = columns[10] + "=?";
        String resWhereClause = " and " + "(" + columns[2] + "=1"
                + " or " + columns[2] + "=3" + ")";
        whereClause += resWhereClause;
        return whereClause;
    }

    /**
     * Deletes rows in the given resolution state at the location taken from threatDetails; the
     * resolution is concatenated and the location is bound. Returns the deleted count or -1,
     * logging only the exception message.
     */
    public long deleteEntry(int resolution, ThreatDetails threatDetails)
    {
        long deleteResult = -1;
        LogHelper.log ("AntivirusSDK",
                Log.DEBUG, "ThreatsDb: deleteEntry()");
        try
        {
            String whereClause = columns[2] + " = " + resolution + " and "
                    + columns[4] + " =? ";

            deleteResult = ScanDbController.getDatabase().delete (
                    "ThreatsDB", whereClause, new String[]
                    { String.valueOf (threatDetails.getLocation ()) });
            LogHelper.log ("AntivirusSDK",
                    1, "ThreatsDb: deleteEntry() : deleteResult: "
                            + deleteResult);

        }
        catch (Exception e)
        {
            LogHelper.log ("AntivirusSDK",
                    Log.WARN, "ThreatsDb: deleteEntry() : " + e.getMessage ());
        }
        return deleteResult;
    }

    /**
     * Returns a cutoff instant, now minus the given days, rather than a duration. The 24L keeps
     * the product in long arithmetic: 30 days gives 2,592,000,000 ms, which would overflow an int
     * (max 2,147,483,647).
     */
    private long daysToMillis (int days)
    {
        long time = System.currentTimeMillis () - (days * 24L * 60 * 60 * 1000);
        return time;
    }

    /**
     * days of -1 means no cutoff and becomes timestamp >= 0. Any other value keeps rows at or
     * after daysToMillis(days); for example, resolution 1 with 7 days yields "resolution = 1 and
     * timestamp >= " followed by now minus 604800000.
     */
    private String buildWhereClause (int resolution, int days)
    {
        String whereClause = "resolution = " + resolution;
        if (days == -1)
        {
            whereClause += " and timestamp >= 0";
        }
        else
        {
            whereClause += " and timestamp >= " + daysToMillis (days);
        }
        return whereClause;
    }
    
    /**
     * Builds a ThreatEntry from the cursor's current row, looking up each column by name, so the
     * cursor must include every name in columns. The constructor takes the values in columns
     * order, with threatType passed as its first argument.
     */
    private ThreatEntry readThreat(Cursor cursor)
    {
        
        int eventType   = cursor.getInt (cursor.getColumnIndex (columns[0]));
        int foundIn     = cursor.getInt (cursor.getColumnIndex (columns[1]));
        int resolution  = cursor.getInt (cursor.getColumnIndex (columns[2]));
        int actionTaken = cursor.getInt (cursor.getColumnIndex (columns[3]));
        String location = cursor.getString (cursor.getColumnIndex (columns[4]));
        String virusName = cursor
                .getString (cursor.getColumnIndex (columns[5]));
        int virusType = cursor.getInt (cursor.getColumnIndex (columns[6]));
        long timestamp = cursor.getLong (cursor.getColumnIndex (columns[7]));
        int scanId = cursor.getInt (cursor.getColumnIndex (columns[8]));
        String applicationThreatName = cursor.getString (cursor
                .getColumnIndex (columns[9]));
        String applicationThreatPackageName = cursor.getString (cursor
                .getColumnIndex (columns[10]));

        int eventSource = cursor.getInt(cursor.getColumnIndex(columns[11]));
        String virusDbVersion = cursor.getString (cursor.getColumnIndex (columns[12]));
        long virusDbDate = cursor.getLong (cursor.getColumnIndex (columns[13]));
        return new ThreatEntry (eventType, foundIn, resolution, actionTaken,
                location, virusName, virusType, timestamp, scanId,
                applicationThreatName, applicationThreatPackageName, eventSource, virusDbVersion, virusDbDate);
    }

    /**
     * Returns the rows of one resolution within the cutoff from buildWhereClause, newest timestamp
     * first; the distinct query collapses identical rows. It never returns null: on an error it
     * returns whatever was read before it, often an empty list.
     */
    private ArrayList<ThreatEntry> getThreats2(int resolution, int days)
    {
        ThreatEntry threatEntry = null;
        ArrayList<ThreatEntry> alThreatEntries = new ArrayList<ThreatEntry> ();
        try
        {
            String whereClause = buildWhereClause (resolution, days);
            Cursor cursor = ScanDbController.getDatabase().query (
                            true, "ThreatsDB", columns,
                            whereClause, null,
                            null, null, "timestamp DESC", null);

            if (cursor != null)
            {
                while (cursor.moveToNext ())
                {
                    threatEntry = readThreat (cursor);
                    alThreatEntries.add (threatEntry);
                    
                }
               
                cursor.close();
            }
        }
        catch (Exception e)
        {
            LogHelper.logException ("AntivirusSDK",
                    Log.WARN, "ThreatsDb: getThreats()", e);
        }

        return alThreatEntries;
    }
    
    /**
     * This methods updates all the virus type from ThreatsDB depending on the virus names
     */
    public void updateThreatType() {
        
        // Reads every row's id and name, reclassifies the row, and writes virusType back one row
        // at a time while the cursor stays open.
        try {
            Cursor cursor = ScanDbController.getDatabase()
                    .query(true, "ThreatsDB", new String[] { "id", "virusName" },
                            null, null, null, null, null, null);
            
            if (cursor != null) {
                try {
                // One ContentValues is reused; every branch puts the same single key, so each
                // update carries only the value set in that iteration.
                ContentValues cv = new ContentValues();
                while (cursor.moveToNext()) {
                    
                    int id = cursor.getInt(cursor.getColumnIndex ("id"));
                    String virusName = cursor.getString (cursor.getColumnIndex ("virusName"));
                    
                    // The checks run in order and the first match wins: a name containing both "
                    // (PUA)" and " (AdWare)" gets 2, and any name that matches none gets 1.
                    if (virusName.contains(" (PUA)") || virusName.contains("PUP")){
                        cv.put("virusType", 2);
                    }else if (virusName.contains(" (AdWare)")){
                        cv.put("virusType", 3);
                    }else if (virusName.contains(" (Suspicious)")){
                        cv.put("virusType", 4);
                    }else{
                        cv.put("virusType", 1);
                    }
                    
                    ScanDbController.getDatabase()
                    .update("ThreatsDB", cv, "id=?", String.valueOf(id));
                    
                }
                
                } finally {
                    // Closes the cursor even when a row fails; for example, a null virusName
                    // throws on contains and ends the pass, and the outer catch then logs it.
                    cursor.close();
                }
            }
        }
        catch (Exception e)
        {
            LogHelper.logException ("AntivirusSDK",
                    Log.WARN, "ThreatsDb: updateThreatType()", e);
        }
    }
}
