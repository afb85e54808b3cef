/*
 * Holds the single process-wide handle to optimizescan.db and defines its one table.
 * createDatabase builds the handle once and later calls reuse it. getDatabase only returns the
 * field, so it yields null until createDatabase has succeeded. The wrapper calls back into
 * onCreate on first creation, and onCreate sets up OptimizeScanTable.
 */
package com.bratavio.sdk.optimizescan;

import android.content.Context;
import android.util.Log;

import com.bratavio.lib.database.DatabaseListener;
import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.logging.LogHelper;

class OptimizeScanDatabase implements DatabaseListener {
    private static final String TAG = "OPTIMIZE_SCAN_SDK";
    private static final String DATABASE_NAME = "optimizescan.db";
    private static final int DATABASE_VERSION = 1;

    private static DatabaseWrapper database;

    public static DatabaseWrapper getDatabase(Context context) {
        LogHelper.log(TAG, Log.DEBUG, "OptimizeScanDatabase :" + "getDatabase() ");
        return database;
    }

    public static DatabaseWrapper createDatabase(Context context) {
        LogHelper.log(TAG, Log.DEBUG, "OptimizeScanDatabase :" + "createDatabase() ");
        if (database == null) {
            try {
                // If construction throws, the error is logged and the field stays null, so a later
                // call tries again.
                database = new DatabaseWrapper(context, DATABASE_NAME, DATABASE_VERSION, new OptimizeScanDatabase());
            } catch (Exception e) {
                LogHelper.logException(TAG, Log.WARN, "OptimizeScanDatabase :" + "createDatabase() :Error creating database", e);
            }
        }
        return database;
    }

    @Override
    public void onCreate(DatabaseWrapper database) {
        LogHelper.log(TAG, Log.DEBUG, "OptimizeScanDatabase :" + "onDbCreate() ");

        OptimizeScanDatabase.database=database;
        // Column names here must match the strings in OptimizeScanDbController. Because
        // package_name is the primary key, each package has at most one row, and installation_time
        // is stored as text.
        database.execSQL("create table " + "OptimizeScanTable" + " (" + "package_name" + " text primary key , " + "version_code" + " integer, " + "scan_status" + " integer, " + "is_system_app" + " integer, " + "installation_time" + " text );");


    }

    /**
     * DATABASE_VERSION is 1, so an upgrade callback only logs and leaves the schema unchanged.
     */
    @Override
    public void onUpgrade(DatabaseWrapper database, int oldVersion, int newVersion) {
        LogHelper.log(TAG, 1, "OptimizeScanDatabase :" + "onDbUpgrade oldVersion: " + oldVersion + " newVersion: " + newVersion);
    }

}
