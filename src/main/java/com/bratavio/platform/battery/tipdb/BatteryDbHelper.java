package com.bratavio.platform.battery.tipdb;

import android.content.Context;
import com.bratavio.lib.database.DatabaseListener;
import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.logging.LogHelper;

/**
 * This class is a helper class to create DB.
 *
 *
 */
public class BatteryDbHelper implements DatabaseListener {

    /** DatabaseWrapper class instance. */
    private static DatabaseWrapper db;

    /**
     * Create a instance of DatabaseHelper.
     * @param context : interface to global information about an application environment
     * 
     */
    public static void createDb(Context context) {
        LogHelper.log("BATTERY", 3, "BatteryDbHelper: createDb()");
        // Only the first call builds the wrapper; later calls ignore their context. If
        // construction fails, db stays null until the next call.
        if (db == null) {
            try {

                db = new DatabaseWrapper(context, /*$NON-NLS-1$*/"battery.db", 1, new BatteryDbHelper());
            } catch (Exception e) {
                LogHelper.log("BATTERY", 5, "BatteryDbHelper: createDb() exception:" + e);
            }
        }
    }

    /**
     * @return the database instance.
     */
    public static DatabaseWrapper getDb() {
        return db;
    }

    @Override
    public void onCreate(DatabaseWrapper dbArg) {
        LogHelper.log("BATTERY", 3, "BatteryDbHelper: onDbCreate()");
        // Stored before createTable, because createTable reads getDb(), which may still be null
        // while the wrapper constructor is running.
        db = dbArg;
        BatteryTipsDbController.createTable();
    }

    @Override
    public void onUpgrade(DatabaseWrapper sqLiteDatabase, int oldVersion, int newVersion) {
        // The schema version is 1 and an upgrade changes nothing, so schema changes need work
        // here.
        LogHelper.log("BATTERY", 3, "BatteryDbHelper: onDbUpgrade()");
    }

    /**
     * Delete old database battery.db
     * @param context : interface to global information about an application environment
     */
    public static void deleteDatabase(Context context) {
        LogHelper.log("BATTERY", 3, "BatteryDbHelper: deleteDatabase()");
        context.deleteDatabase("battery.db"); //$NON-NLS-1$
        // Cleared so the next createDb builds a new wrapper instead of reusing one for the deleted
        // file.
        db = null;
    }

}
