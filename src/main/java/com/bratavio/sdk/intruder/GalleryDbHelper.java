/*
 * Keeps one shared holder for the "Gallery.db" database wrapper, opened lazily at version 1 with
 * this helper as its create and upgrade listener. When the wrapper reports a newly created
 * database, the helper adopts that wrapper and has IntruderDatabase build its table using the
 * context last passed to createDatabase. That context must therefore be set, through
 * createDatabase or getDatabase, before any create callback arrives. Upgrades are only logged.
 */
package com.bratavio.sdk.intruder;

import android.content.Context;
import com.bratavio.lib.database.DatabaseListener;
import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.logging.LogHelper;

class GalleryDbHelper implements DatabaseListener {

    private static GalleryDbHelper instance = null;

    public static GalleryDbHelper getInstance() {
        if (instance == null)
            instance = new GalleryDbHelper();
        return instance;
    }

    private DatabaseWrapper database;
    /**
     * Remembered so onCreate can pass a context to IntruderDatabase.
     */
    private Context context;

    private GalleryDbHelper() {

    }

    /**
     * this function use to create database if not created
     */
    public DatabaseWrapper createDatabase(Context context) {
        LogHelper.log("INTRUDER_VIEW", 3,
                "GalleryDbHelper :createDatabase ");
        this.context = context;
        if (database == null) {
            try {
                database = new DatabaseWrapper(context, "Gallery.db", 1, this);
            } catch (Exception e) {
                // On failure the field stays null, so this call returns null and the next call
                // tries again.
                LogHelper.log("INTRUDER_VIEW", 1, "GalleryDbHelper :createDatabase :Error creating database");
            }
        }
        return database;
    }


    public DatabaseWrapper getDatabase(Context context) {
        if (database == null)
            createDatabase(context);
        return database;
    }

    @Override
    public void onCreate(DatabaseWrapper mDatabase) {
        LogHelper.log("INTRUDER_VIEW", 3,
                "GalleryDbHelper :onDbCreate ");

        // The field is set from the callback's argument, not only from the constructor's return
        // value in createDatabase.
        database = mDatabase;
        IntruderDatabase.getInstance(context).createTable(context);
    }

    @Override
    public void onUpgrade(DatabaseWrapper db, int oldVersion, int newVersion) {
        LogHelper.log("INTRUDER_VIEW", 1,
                "GalleryDbHelper :onDbUpgrade oldVersion: " + oldVersion
                        + " newVersion: " + newVersion);
    }
}
