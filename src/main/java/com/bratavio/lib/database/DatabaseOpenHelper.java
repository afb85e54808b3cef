/*
 * Opens the named database with no cursor factory. SQLiteOpenHelper runs its create and upgrade
 * callbacks while opening, and this class passes both to the owning wrapper.
 */
package com.bratavio.lib.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DatabaseOpenHelper extends SQLiteOpenHelper {

    final DatabaseWrapper wrapper;

    public DatabaseOpenHelper(DatabaseWrapper wrapper, Context context, String name,
                              int version) {

        // SQLiteOpenHelper rejects versions below 1, and a version higher than the one on disk
        // triggers onUpgrade.
        super(context, name, null, version);
        this.wrapper = wrapper;
    }

    @Override
    public void onCreate(SQLiteDatabase sqliteDatabase) {

        wrapper.dispatchCreate(sqliteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqliteDatabase, int oldVersion, int newVersion) {

        wrapper.dispatchUpgrade(sqliteDatabase, oldVersion, newVersion);
    }
}
