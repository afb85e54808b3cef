/*
 * Keeps one shared DatabaseWrapper for the call-block store, which createDatabase opens lazily,
 * getDatabase hands out and resetDatabase tears down. The wrapper calls back into onCreate when it
 * builds the file, and onCreate creates every table. resetDatabase drops the tables, closes the
 * wrapper, clears the shared reference and deletes the file. After a reset, getDatabase returns
 * null until createDatabase is called again.
 */
package com.bratavio.sdk.callblocker.series;

import android.content.Context;

import com.bratavio.lib.database.DatabaseListener;
import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.sdk.blocker.antispam.BlockedSmsStore;

public class CallBlockDatabase implements DatabaseListener{

    /**
     * Stays null until a wrapper is built, and again after a failed build or a reset, so callers
     * of getDatabase must handle null.
     */
    private static DatabaseWrapper database = null; 

    public static void createDatabase(Context context){
        LogHelper.log("CALL_BLOCKER_SDK", 1, "Creating database");
        if(database == null)
        {
            try{
                // A failure here is only logged, so database stays null and a later call will try
                // again.
                database = new DatabaseWrapper(context, "callblock.db", 1, new CallBlockDatabase());
            }catch(Exception ex){
                LogHelper.log("CALL_BLOCKER_SDK", 5, "Creating database failed");
            }
        }
        else{
            LogHelper.log("CALL_BLOCKER_SDK", 1, "Use old tables");
        }    
    }

    public static DatabaseWrapper getDatabase(){
        return database;
    }

    @Override
    public void onCreate(DatabaseWrapper db)
    {
        LogHelper.log("CALL_BLOCKER_SDK", 1, "Executing queries on tables");

        db.execSQL(BlockedCallStore.createTableSql);  

        db.execSQL(BlockedSmsStore.createTableSql);       

        // Each statement uses "if not exists", so running onCreate against existing tables leaves
        // them as they are.
        db.execSQL("create table if not exists BlockedKeywords ( keywords text not null) ");

        db.execSQL("create table if not exists BlockedSeries ( series text not null, startsWith int,isCallBlock int,isSmsBlock int )");

        db.execSQL("create table if not exists BlackList ( uid text not null primary key, type int,isCallBlock int, isSmsBlock int )");

        db.execSQL("create table if not exists WhiteList ( uid text not null primary key, type int )");

    }   

    @Override
    public void onUpgrade(DatabaseWrapper db, int oldVersion, int newVersion)  {
    }

    public static void resetDatabase(Context context)
    {
        if(database != null)
        {
            database.execSQL("drop table BlockedCalls");
            database.execSQL("drop table BlockedSms");
            database.execSQL("drop table BlockedKeywords");
            database.execSQL("drop table BlockedSeries");
            database.execSQL("drop table BlackList");
            database.execSQL("drop table WhiteList");

            database.close();
        }
        // Cleared even when no wrapper was open, so the next createDatabase always builds a fresh
        // one.
        database = null;

        // The logged value is the boolean that deleteDatabase returns, which tells whether the
        // file was removed.
        LogHelper.log("CALL_BLOCKER_SDK", 3, "Reset Call Block DB: "
                + context.deleteDatabase("callblock.db")); 
    }
}
