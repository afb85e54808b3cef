/*
 * Keeps per-ad-unit event counters in a local SQLite database. The constructor opens the database
 * with this object as listener, so onCreate can build the AdsStats table. That table has one row
 * per unique ad unit and five counters that start at zero. Each record method inserts the unit's
 * row if it is missing, then increments one counter with a parameterized UPDATE.
 */
package com.bratavio.sdk.ads;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.bratavio.lib.database.DatabaseListener;
import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.logging.LogHelper;

class AdTracker implements DatabaseListener
{
    private DatabaseWrapper database;

    AdTracker(Context context)
    {
        // Version 1 with this tracker as listener; onCreate builds the table when the database is
        // first created, and onUpgrade does nothing.
        database = new DatabaseWrapper(context, "AdsDb.sql", 1, this);
    }

    @Override
    public void onCreate(DatabaseWrapper database)
    {
        try
        {
            database.execSQL("CREATE TABLE " + "AdsStats" + "( "
                    + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "adunit" + " VARCHAR(100) UNIQUE, "
                    + "times_opened" + " INTEGER DEFAULT (0), "
                    + "times_closed" + " INTEGER DEFAULT (0), "
                    + "times_failed_load" + " INTEGER DEFAULT (0), "
                    + "times_left_app" + " INTEGER DEFAULT (0), "
                    + "times_loaded" + " INTEGER DEFAULT (0))");
        }
        catch (Exception e)
        {
            // Failures are logged at level 5 and not rethrown.
            LogHelper.logException("ADS", 5, "Error while creating DB", e);
        }
    }

    @Override
    public void onUpgrade(DatabaseWrapper database, int version, int newVersion)
    {
    }

    void recordOpened(String unitId)
    {
        if (database == null)
        {
            return;
        }

        // The insert must come first because the UPDATE matches nothing without a row. Example:
        // the first recordOpened("u1") inserts a row of zeros and sets times_opened to 1; on a
        // second call the UNIQUE column refuses the insert and the count becomes 2.
        insertAdUnitRow(unitId);
        Cursor cursor = database.rawQuery("UPDATE " + "AdsStats" + " SET " + "times_opened" + "=" +
                "times_opened" + " + 1 where " + "adunit" + " = ?", new String[]
                {unitId});

        if (cursor != null)
        {
            // The cursor is stepped before closing; with an Android SQLite cursor, a statement
            // from rawQuery runs only when stepped, so this is what applies the increment.
            cursor.moveToFirst();

            cursor.close();
        }
    }

    void recordClosed(String unitId)
    {
        if (database == null)
        {
            return;
        }

        insertAdUnitRow(unitId);
        Cursor cursor = database.rawQuery("UPDATE " + "AdsStats" + " SET " + "times_closed" + "=" +
                "times_closed" + " + 1 where " + "adunit" + " = ?", new String[]
                {unitId});

        if (cursor != null)
        {
            cursor.moveToFirst();

            cursor.close();
        }
    }

    void recordFailedLoad(String unitId)
    {
        if (database == null)
        {
            return;
        }

        insertAdUnitRow(unitId);
        // Only the failure is counted; no error code reaches this method.
        Cursor cursor = database.rawQuery("UPDATE " + "AdsStats" + " SET " + "times_failed_load" + "=" +
                "times_failed_load" + " + 1 where " + "adunit" + " = ?", new String[]
                {unitId});

        if (cursor != null)
        {
            cursor.moveToFirst();

            cursor.close();
        }
    }

    void recordLeftApp(String unitId)
    {
        if (database == null)
        {
            return;
        }

        insertAdUnitRow(unitId);
        Cursor cursor = database.rawQuery("UPDATE " + "AdsStats" + " SET " + "times_left_app" + "=" +
                "times_left_app" + " + 1 where " + "adunit" + " = ?", new String[]
                {unitId});

        if (cursor != null)
        {
            cursor.moveToFirst();

            cursor.close();
        }
    }

    void recordLoaded(String unitId)
    {
        if (database == null)
        {
            return;
        }

        insertAdUnitRow(unitId);
        Cursor cursor = database.rawQuery("UPDATE " + "AdsStats" + " SET " + "times_loaded" + "=" +
                "times_loaded" + " + 1 where " + "adunit" + " = ?", new String[]
                {unitId});

        if (cursor != null)
        {
            cursor.moveToFirst();

            cursor.close();
        }
    }

    // Ensures a row exists for the ad unit; duplicates are rejected by the UNIQUE column.
    private void insertAdUnitRow(String unitId)
    {
        ContentValues values = new ContentValues(1);
        values.put("adunit", unitId);
        database.insert("AdsStats", values);
    }
}
