/*
 * Gives lazy single-instance access to the web_security.db database and forwards site-list queries
 * to WebSecurityDb. The wrapper lives in a static field. createDb fills it, onCreate sets it, and
 * getDatabase fills it as a fallback using the application context captured when the class loads.
 * On first creation, onCreate stores the wrapper and asks WebSecurityDb to create its table. The
 * list methods pass a whitelist flag through unchanged.
 */
package com.bratavio.sdk.webblock;

import android.content.Context;

import com.bratavio.lib.database.DatabaseListener;
import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.logging.LogHelper;

public class DatabaseHelper implements DatabaseListener
{
    private static DatabaseHelper instance = null;
    private static DatabaseWrapper database = null;

    /**
     * Read once at class initialization, not on each call.
     */
    private static final Context appContext  = BlockWebsiteManager.getContext();

    public void createDb(Context context)
    {
        LogHelper.log("WEB BlockSites", 3, "WebSecurityDbHelper: createDb()");

        // A second call keeps the existing wrapper; if opening fails, the field stays null and
        // getDatabase retries with the stored application context.
        if (database!=null)
        {
            return;
        }
        try
        {
            database = new DatabaseWrapper(context, "web_security.db", 1, this);
        }
        catch (Exception e)
        {
            LogHelper.log("WEB BlockSites", 5, "WebSecurityDbHelper: createDb() exception:" + e);
        }
    }

    private DatabaseHelper()
    {
    }

    public static DatabaseHelper getInstance()
    {
        if (instance == null)
        {
            instance = new DatabaseHelper();
        }

        return instance;
    }

    public static DatabaseWrapper getDatabase()
    {
        if (instance == null)
        {
            instance = new DatabaseHelper();
        }

        if (database == null)
        {
            LogHelper.log("WEB BlockSites", 5, "WebSecurityDbHelper: getDatabase null");
            try
            {
                // Fallback passes this helper as listener, so onCreate builds the table for this
                // wrapper.
                database = new DatabaseWrapper(appContext, "web_security.db", 1, instance);
                LogHelper.log("WEB BlockSites", 5, "WebSecurityDbHelper: getDatabase null create new ");
            }
            catch (Exception e)
            {
                LogHelper.log("WEB BlockSites", 5, "WebSecurityDbHelper: createDb() exception:" + e);
            }
        }
        return database;
    }

    @Override
    public void onCreate(DatabaseWrapper database)
    {
        LogHelper.log("WEB BlockSites", 3, "WebSecurityDbHelper: onDbCreate()");
        // Stored before createTable runs, so any getDatabase call made during table creation
        // returns this wrapper instead of opening another.
        DatabaseHelper.database = database;
        WebSecurityDb.createTable();
    }

    @Override
    public void onUpgrade(DatabaseWrapper database, int oldVersion, int newVersion)
    {
    }

    public boolean isUrlPresent(boolean whiteList, String site)
    {
        return WebSecurityDb.isUrlPresent(whiteList, site);
    }

    public boolean removeSite(boolean whiteList, String site)
    {
        return WebSecurityDb.deleteUrl(whiteList, site);
    }

    public String[] getSites(boolean whiteList)
    {
        return WebSecurityDb.getUrlList(whiteList);
    }

}
