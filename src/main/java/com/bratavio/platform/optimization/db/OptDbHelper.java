/*
 * Owns the single connection to optimization.db and sets up or migrates the tables of
 * OptUninstalledAppsDb, DbRamUsage and LeastUsedAppsDb. createDatabase opens the database once and
 * registers this object as its DatabaseListener; onCreate then creates the three tables. The table
 * classes reach the stored database through getInstance().getDatabase(). onAppUpgrade copies the
 * same tables, plus legacy data through OptimizeFacade, from an older database.
 */
package com.bratavio.platform.optimization.db;

import android.content.Context;

import com.bratavio.lib.database.DatabaseListener;
import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.sdk.optimization.OptimizeFacade;

public class OptDbHelper implements DatabaseListener {
    
    private static OptDbHelper instance;
    private DatabaseWrapper database;

    public static OptDbHelper getInstance() {
        if (null == instance) 
            instance = new OptDbHelper();
        
        return instance;
    }

    private OptDbHelper() {
    }

    /**
     * Opens the database only while none is stored; later calls return the same wrapper. After a
     * failed open the result is null, and the next call tries again.
     */
    public DatabaseWrapper createDatabase(Context context) {

        log(1, "createDatabase()");

        if (null == database) {
            try {
                database = new DatabaseWrapper(context, "optimization.db", 
                		1, this);
            } catch (Exception e) {
                logError(5, "Error creating database", e);
            }
        }
        return database;
    }

    public DatabaseWrapper getDatabase() {
        // Null until createDatabase succeeds or onCreate has run; every table method depends on
        // this value.
        return database;
    }

    @Override
    public void onCreate(DatabaseWrapper database) {
        log(1, "onDbCreate()");
        // The createTable calls below read the database through getDatabase(), so the field is
        // stored first; otherwise they would see null if this callback runs before createDatabase
        // has assigned it.
        this.database = database;
        OptUninstalledAppsDb.createTable();
        DbRamUsage.createTable();
        LeastUsedAppsDb.createTable();
    }

    @Override
    public void onUpgrade(DatabaseWrapper database, int oldVersion, int newVersion) {
        log(1, "onDbUpgrade()");
        // Nothing much to upgrade ATM
    }

    public void onAppUpgrade(int oldVersion, int newVersion) {
        log(1, "onAppUpgrade()");
        // Only app versions 13 and older copy data, read from the wrapper returned by
        // getNetworkHelper. An exception reaching this catch skips the copies that come after it.
        if (oldVersion <= 13) {
            log(1, "Copying old data from master database");
            try {
                Context context = ApplicationManager.getAppContext();
                DatabaseWrapper oldDatabase = ApplicationManager.getInstance().getNetworkHelper();

                OptUninstalledAppsDb.copyTable(context, oldDatabase);
                DbRamUsage.copyTable(context, oldDatabase);
                LeastUsedAppsDb.copyTable(context, oldDatabase);
                OptimizeFacade.copyLegacyData(context, oldDatabase);
            } catch (Exception e) {
                logError(5, "Error copying old data from master database", e);
            }
        }
    }

    private void log(int level, String str) {
        LogHelper.log("OPTIMIZATION", level,
                "OptDbHelper: " + str);
    }

    private void logError(int level, String str, Exception e) {
        LogHelper.logException("OPTIMIZATION", level,
                "OptDbHelper: " + str, e);
    }
}
