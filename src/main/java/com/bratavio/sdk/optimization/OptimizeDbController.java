/*
 * Holds the single database handle for the optimization SDK and opens it lazily on the first
 * createDatabase call. When the database is first built, the onCreate callback stores the handle
 * and creates the respawning-apps table. Callers reach the object through getInstance, which makes
 * it on first use.
 */
package com.bratavio.sdk.optimization;

import android.content.Context;
import android.util.Log;

import com.bratavio.lib.database.DatabaseListener;
import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.logging.LogHelper;

class OptimizeDbController implements DatabaseListener
{
    private DatabaseWrapper database;

    private static OptimizeDbController instance;

    public static OptimizeDbController getInstance()
    {
        if (instance == null)
            instance = new OptimizeDbController();
        return instance;
    }

    private OptimizeDbController()
    {
    }

    public DatabaseWrapper createDatabase(Context context)
    {
        LogHelper.log("OptimizationSdk", Log.DEBUG, "OptimizeDbController: createDatabase");
        if (database == null)
        {
            try
            {
                // If construction throws, database stays null and null is returned; the next call
                // tries again.
                database = new DatabaseWrapper(context, "optimizationSdk.db", 1, this);
            }
            catch (Exception e)
            {
                LogHelper.logException("OptimizationSdk", Log.WARN, "OptimizeDbController: createDatabase", e);
            }
        }
        return database;
    }

    public DatabaseWrapper getDatabase()
    {
        return database;
    }

    @Override
    public void onCreate(DatabaseWrapper db)
    {
        LogHelper.log("OptimizationSdk", Log.DEBUG, "OptimizeDbController: onDbCreate");
        // The field is set before createTable runs, so the handle is already stored when the table
        // is made.
        database = db;
        RespawningAppsDb.createTable();
    }

    @Override
    public void onUpgrade(DatabaseWrapper db, int oldVersion, int newVersion)
    {
    }
}
