/*
 * Holds one row of the respawning-apps table: package name, respawn count and ignored flag.
 * toContentValues maps these fields onto the RespawningAppsDb column keys for insert and update,
 * and fromCursor builds an instance from the cursor's current row.
 */
package com.bratavio.sdk.optimization;

import android.content.ContentValues;
import android.database.Cursor;

public class RespawningApp
{
    public String							packageName;
    public int								respawnCount 	= 0;
    public boolean							ignored			= false;


    private RespawningApp ()
    {
    }


    /**
     * A new entry starts with respawn count 0 and not ignored; incrementRespawnCount raises the
     * count to 1 before inserting it.
     */
    public RespawningApp (String packageName)
    {
        this();
        this.packageName = packageName;
    }


    public ContentValues toContentValues ()
    {
        ContentValues cv = new ContentValues();
        cv.put(RespawningAppsDb.COL_PACKAGE_NAME, packageName);
        cv.put(RespawningAppsDb.COL_RESPAWN_COUNT, respawnCount);
        cv.put(RespawningAppsDb.COL_IGNORED, ignored);
        return cv;
    }


    @Override
    public String toString ()
    {
        return "RespawningApp {"
                + "package name = "	+ packageName
                + ", respawn count = " + respawnCount
                + ", ignored = "	+ ignored
                + "}";
    }


    public static RespawningApp fromCursor (Cursor cursor)
    {
        RespawningApp respawningApp 	= new RespawningApp();
        respawningApp.packageName 		= cursor.getString(cursor.getColumnIndex(RespawningAppsDb.COL_PACKAGE_NAME));
        respawningApp.respawnCount 		= cursor.getInt(cursor.getColumnIndex(RespawningAppsDb.COL_RESPAWN_COUNT));
        // The flag is stored as an integer, so any nonzero value reads back as true.
        respawningApp.ignored 			= (cursor.getInt(cursor.getColumnIndex(RespawningAppsDb.COL_IGNORED)) != 0);
        return respawningApp;
    }
}
