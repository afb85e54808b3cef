/*
 * Stores records of uninstalled apps in the UninstalledApplications table of the optimization
 * database and reads them back as AppUsageRecord objects. Each method reaches the database through
 * OptDbHelper's shared instance, so nothing works until OptDbHelper holds a database. Inserts take
 * values from a record's getters, and reads rebuild records with the four-argument AppUsageRecord
 * constructor. Removals delete by package name or clear the whole table.
 */
package com.bratavio.platform.optimization.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.logging.LogHelper;

import java.util.ArrayList;

public class OptUninstalledAppsDb {
    /**
     * Unlike the other methods here, this one catches nothing: a null database or a failed
     * statement reaches the caller as an exception. The table has no key or unique column, so the
     * same package can be stored more than once.
     */
    public static void createTable() {
        DatabaseWrapper database;
        database = OptDbHelper.getInstance().getDatabase();
        database.execSQL("create table if not exists "
                + "UninstalledApplications("
                + "appName text, "
                + "appPackageName text, "
                + "appInstalledDate long, "
                + "appUninstalledDate long "
                + ");");
    }

    /**
     * Returns the insert call's result, the new row id, under a misleading variable name;
     * DbRamUsage treats -1 from the same call as failure. Exceptions are not caught here and reach
     * the caller.
     */
    public static long insertUninstalledApp(
            AppUsageRecord aDetectedApp) {
        LogHelper.log("OPTIMIZATION",
                1, "Add uninstalled apps details in DB " +
                        aDetectedApp);
        ContentValues values = new ContentValues();
        values.put("appPackageName", aDetectedApp.getPackageName());
        values.put("appName",
                aDetectedApp.getAppName());
        values.put("appInstalledDate",
                aDetectedApp.getLastUsed());
        values.put("appUninstalledDate",
                aDetectedApp.getUsageCount());
        long rowsAffected = OptDbHelper.getInstance().getDatabase().insert("UninstalledApplications",
                values);
        return rowsAffected;
    }

    public static ArrayList<AppUsageRecord> getUninstalledApps() {
        LogHelper.log("OPTIMIZATION",
                1, "get uninstalled apps from DB");
        ArrayList<AppUsageRecord> uninstalledApps;
        try {
            Cursor cursor;
            cursor = OptDbHelper.getInstance().getDatabase().query(true,
                    "UninstalledApplications", null,
                    null, null, null, null, null, null);

            // A null cursor and a query exception both produce an empty list, so a caller cannot
            // tell a failure from an empty table except through the log.
            if (null == cursor) {
                uninstalledApps = new ArrayList<AppUsageRecord>(0);
                LogHelper.log("OPTIMIZATION",
                        5, "Error getting uninstalled apps from DB");
                return uninstalledApps;
            }
            // The capacity is set to the row count so the list need not grow while it is filled.
            uninstalledApps = new ArrayList<AppUsageRecord>(cursor.getCount());

            while (cursor.moveToNext()) {
                String appName = cursor.getString(cursor
                        .getColumnIndex("appName"));
                String packageName = cursor.getString(cursor
                        .getColumnIndex("appPackageName"));
                long installedDate = cursor.getLong(cursor
                        .getColumnIndex("appInstalledDate"));
                long uninstalledDate = cursor.getLong(cursor
                        .getColumnIndex("appUninstalledDate"));

                AppUsageRecord uninstalledApp = new AppUsageRecord(appName, packageName,
                        installedDate, uninstalledDate);
                uninstalledApps.add(uninstalledApp);
            }
            cursor.close();
        } catch (Exception e) {
            uninstalledApps = new ArrayList<AppUsageRecord>(0);
            LogHelper.log("OPTIMIZATION",
                    5, "Error getting uninstalled apps from DB");
        }
        return uninstalledApps;
    }
    
    /**
     * Deletes every row with this package name and returns the wrapper's count. If the call
     * throws, the result stays -1 and the exception is dropped without logging.
     */
    public static long removeUninstalledApp(String aPackageName) {
    	LogHelper.log("OPTIMIZATION",
                1, "Remove uninstalled app from DB for packagename: " + aPackageName);
        long recordsDeleted = -1;
        try {
            recordsDeleted = OptDbHelper.getInstance().getDatabase().delete("UninstalledApplications",
            		"appPackageName=?",
                    new String[ ] {
                    aPackageName
                    });
            
        } catch (Exception e) {
        }
        return recordsDeleted;
    }
    
    public static long removeAllUninstalledApps() {
    	LogHelper.log("OPTIMIZATION",
                1, "Remove all uninstalled app from DB");
        long recordsDeleted = -1;
        try {
            // A null where clause with an empty argument array matches every row, so the whole
            // table is cleared. A thrown exception leaves the result at -1.
            recordsDeleted = OptDbHelper.getInstance().getDatabase().delete("UninstalledApplications",
            		null,
                    new String[ ] {
                    });
            
        } catch (Exception e) {
        }
        return recordsDeleted;
    }
    
    /**
     * @param context
     * @param oldDatabase
     * 
     * Copy the table from the old database
     */
    
    public static void copyTable(Context context, DatabaseWrapper oldDatabase) {
        // Copies UninstalledApplications from oldDatabase during an app upgrade. On failure only
        // the message is logged, without the exception, unlike DbRamUsage.copyTable.
        LogHelper.log("OPTIMIZATION",
                1, "OptUninstalledAppsDb: Copying table UninstalledApplications");
        
        try {
            DatabaseWrapper newDatabase = OptDbHelper.getInstance().getDatabase();
            newDatabase.copyTable(context, oldDatabase, "UninstalledApplications", true);
        } catch (Exception e) {
        	LogHelper.log("OPTIMIZATION",
                    5, "OptUninstalledAppsDb: Error copying table: " + 
        				"UninstalledApplications");
        }
    }
}
