/*
 * Keeps a per-package respawn counter in a table reached through the DatabaseWrapper from
 * OptimizeDbController. incrementRespawnCount and resetRespawnCount read a row with
 * getRespawningApp, change the count on the RespawningApp object, and write it back through
 * insertRespawningApp or updateRespawningApp. getTopRespawningApps ranks non-ignored packages by
 * count and prunes uninstalled ones. Database calls sit in try blocks that log a warning, so a
 * failure reaches callers as no exception and, for lookups, an empty or null result.
 */
package com.bratavio.sdk.optimization;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.apps.util.AppUtils;

import java.util.ArrayList;

class RespawningAppsDb
{
    // a => package name of the app
    // b => respawn count of the app
    // c => if 1, then the app will be ignored while optimization.


    private static final String TABLE_NAME				= "OptRespawningApps";
    static final String COL_PACKAGE_NAME		= "a";
    static final String COL_RESPAWN_COUNT		= "b";
    static final String COL_IGNORED				= "c";

    /**
     * The UNIQUE package column keeps one row per package, which getRespawningApp relies on when
     * it returns the first match.
     */
    private static final String CREATE_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
                    "( "+
                    COL_PACKAGE_NAME 	+ " TEXT NOT NULL UNIQUE, " +
                    COL_RESPAWN_COUNT 	+ " INTEGER DEFAULT 0, " +
                    COL_IGNORED			+ " INTEGER DEFAULT 0" +
                    " );";


    public static void createTable ()
    {
        LogHelper.log("OptimizationSdk", Log.DEBUG, "OptRespawningAppsDb: createTable: " + CREATE_TABLE_SQL);
        try
        {
            getDatabase().execSQL(CREATE_TABLE_SQL);
        }
        catch (Exception e)
        {
            LogHelper.logException("OptimizationSdk", Log.WARN, "OptRespawningAppsDb: createTable", e);
        }
    }


    /**
     * A package seen for the first time is inserted with count 1; an existing row is incremented
     * and updated unless it is ignored, in which case its count stays as it was.
     */
    public static void incrementRespawnCount (String p_package_name)
    {
        LogHelper.log("OptimizationSdk", Log.DEBUG, "OptRespawningAppsDb: incrementRespawnCount : " + p_package_name);
        try
        {
            RespawningApp app = getRespawningApp(p_package_name);
            if (app == null)
            {
                app = new RespawningApp(p_package_name);
                app.respawnCount = app.respawnCount + 1;
                insertRespawningApp(app);
            }
            else
            {
                if (!app.ignored)
                {
                    app.respawnCount = app.respawnCount + 1;
                    updateRespawningApp(app);
                }
            }
        }
        catch (Exception e)
        {
            LogHelper.log("OptimizationSdk", Log.WARN, "OptRespawningAppsDb: incrementRespawnCount");
        }
    }


    /**
     * Sets the count to 0 only when a row exists; a missing package is not inserted, and the
     * ignored flag is written back unchanged.
     */
    public static void resetRespawnCount (String p_package_name)
    {
        try
        {
            RespawningApp app = getRespawningApp(p_package_name);
            if (app != null)
            {
                app.respawnCount = 0;
                updateRespawningApp(app);
            }
        }
        catch (Exception e)
        {
            LogHelper.log("OptimizationSdk", Log.WARN, "OptRespawningAppsDb: resetRespawnCount");
        }
    }


    public static void removeEntry (String packageName)
    {
        try
        {
            getDatabase().delete(TABLE_NAME, COL_PACKAGE_NAME + "=?", new String[] { packageName });
        }
        catch (Exception e)
        {
            LogHelper.log("OptimizationSdk", Log.WARN, "OptRespawningAppsDb: removeEntry");
        }
    }


    /**
     * Reads non-ignored rows highest count first and collects package names until limit entries
     * are gathered. A row whose app is no longer installed is deleted and skipped without counting
     * toward the limit: with limit 3 and rows A=9, B=7 (uninstalled), C=5, D=2, the result is A,
     * C, D, and B's row is removed.
     */
    public static ArrayList<String> getTopRespawningApps (Context context, int limit)
    {
        Cursor cursor = null;
        // This constructor is outside the try, so a negative limit throws IllegalArgumentException
        // to the caller.
        ArrayList<String> result = new ArrayList<String>(limit);
        try
        {
            // Null columns select every column, which fromCursor needs; the filter keeps only rows
            // whose ignored column is 0.
            cursor = getDatabase().query(true, TABLE_NAME,
                    null,
                    COL_IGNORED + "==" + "0",
                    null, null, null,
                    COL_RESPAWN_COUNT + " DESC",
                    null);
            if (cursor != null)
            {
                while (cursor.moveToNext() && (result.size() < limit))
                {
                    RespawningApp app = RespawningApp.fromCursor(cursor);
                    if (!AppUtils.isAppInstalled(context, app.packageName))
                    {
                        removeEntry(app.packageName);
                        continue;
                    }
                    // the running state does not filter the result
                    if (!AppUtils.isAppRunning(context, app.packageName))
                    {
                    }
                    result.add(app.packageName);
                }
                // Returning here still runs the finally block that closes the cursor; after an
                // exception, the names gathered so far are returned below.
                return result;
            }
        }
        catch (Exception e)
        {
            LogHelper.log("OptimizationSdk", Log.WARN, "OptRespawningAppsDb: getTopRespawningApps");
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return result;
    }


    /**
     * Returns the row for packageName, or null when no row matches or the query fails.
     */
    private static RespawningApp getRespawningApp (String packageName)
    {
        Cursor cursor = null;
        try
        {
            cursor = getDatabase().query(true, TABLE_NAME, null, COL_PACKAGE_NAME + "=?", new String[] { packageName }, null, null, null, null);
            if (cursor != null)
            {
                // The body returns on the first row, so the loop acts as a single check, and
                // finally still closes the cursor.
                while (cursor.moveToNext())
                {
                    RespawningApp app = RespawningApp.fromCursor(cursor);
                    return app;
                }
            }
        }
        catch (Exception e)
        {
            LogHelper.log("OptimizationSdk", Log.WARN, "OptRespawningAppsDb: getRespawningApp");
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return null;
    }


    private static void insertRespawningApp (RespawningApp app)
    {
        try
        {
            getDatabase().insert(TABLE_NAME, app.toContentValues());
        }
        catch (Exception e)
        {
            LogHelper.log("OptimizationSdk", Log.WARN, "OptRespawningAppsDb: insertRespawningApp");
        }
    }


    private static void updateRespawningApp (RespawningApp app)
    {
        try
        {
            // Rows are matched by package name, so an update rewrites count and flag but leaves
            // the key as it was.
            getDatabase().update(TABLE_NAME, app.toContentValues(), COL_PACKAGE_NAME + "=?", app.packageName);
        }
        catch (Exception e)
        {
            LogHelper.log("OptimizationSdk", Log.WARN, "OptRespawningAppsDb: updateRespawningApp");
        }
    }


    public static void copyTable (Context context, DatabaseWrapper dbWrapper)
    {
        try
        {
            // Passes the table name, the context and dbWrapper to the shared wrapper's copyTable;
            // failures are only logged.
            getDatabase().copyTable(context, dbWrapper, TABLE_NAME, true);
        }
        catch (Exception e)
        {
            LogHelper.log("OptimizationSdk", Log.WARN, "OptRespawningAppsDb: copyTable");
        }
    }


    /**
     * Looks up the database from the OptimizeDbController instance on every call.
     */
    private static DatabaseWrapper getDatabase ()
    {
        return OptimizeDbController.getInstance().getDatabase();
    }
}
