package com.bratavio.java.app;

import android.database.Cursor;

/**
 * The app's master database as the features use it (AppComponent.getStatus(),
 * ApplicationManager.getStorageHelper()): SQL statements, queries and transactions.
 * MasterDatabaseHelper implements it.
 */
public abstract class DatabaseHelper {

    /** Runs one SQL statement; false when it failed. */
    public abstract boolean execSql(String sql);

    /** SQLiteDatabase.query; null when the query failed. */
    public abstract Cursor query2(boolean distinct, String table, String[] columns, String selection,
            String[] selectionArgs, String groupBy, String having, String orderBy, String limit);

    public abstract void beginTransaction();

    public abstract void setTransactionSuccessful();

    public abstract void endTransaction();
}
