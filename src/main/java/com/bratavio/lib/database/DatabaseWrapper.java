/*
 * Wraps one SQLiteDatabase and forwards writes, queries, raw SQL and transaction calls to it, plus
 * a copy of a table from another database of this app. The first constructor opens the file
 * through DatabaseOpenHelper, whose create and upgrade callbacks reach the listener through
 * dispatchCreate and dispatchUpgrade with this wrapper as the argument. The second constructor
 * adopts a given connection and dispatches nothing.
 */
package com.bratavio.lib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class DatabaseWrapper {

    private final String name;
    private final DatabaseListener listener;
    private final int version;
    private SQLiteDatabase database;

    public DatabaseWrapper(Context context, String name, int version, @Nullable DatabaseListener listener) {

        this.name = name;
        this.listener = listener;
        this.version = version;
        DatabaseOpenHelper openHelper = new DatabaseOpenHelper(this, context, name, version);
        // getWritableDatabase fires onCreate or onUpgrade before it returns, while this field is
        // still null, which is why the dispatch methods fill it from their argument.
        database = openHelper.getWritableDatabase();
    }

    public DatabaseWrapper(Context context, String name, int version, @Nullable DatabaseListener listener,
                           @Nullable SQLiteDatabase database) {

        this.name = name;
        this.listener = listener;
        this.version = version;
        this.database = database;
    }

    public String getName() {

        return name;
    }

    public boolean isOpen() {

        return database.isOpen();
    }

    public void close() {

        if (isOpen()) {
            database.close();
        }
    }

    public long insert(@NonNull String tableName, @NonNull ContentValues values) {

        // Returns the new row id, or -1 on an insert error.
        return database.insert(tableName, null, values);
    }

    public int update(@NonNull String tableName, @NonNull ContentValues values,
                      @Nullable String whereClause, @Nullable String... whereArgs) {

        // Returns the count of rows changed; each ? in whereClause takes the next whereArgs entry.
        return database.update(tableName, values, whereClause, whereArgs);
    }

    public int delete(@NonNull String tableName, @Nullable String whereClause,
                      @Nullable String... whereArgs) {

        return database.delete(tableName, whereClause, whereArgs);
    }

    public Cursor query(boolean isDistinct, @NonNull String tableName,
                        @Nullable String[] columns, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String groupBy,
                        @Nullable String having, @Nullable String orderBy, @Nullable String limit) {

        return database.query(isDistinct, tableName, columns, selection, selectionArgs, groupBy, having,
                orderBy, limit);
    }

    public Cursor rawQuery(@NonNull String sql, @Nullable String... selectionArgs) {

        return database.rawQuery(sql, selectionArgs);
    }

    public void execSQL(@NonNull String sql) {

        database.execSQL(sql);
    }

    public void copyTable(Context context, @NonNull DatabaseWrapper source,
                          @NonNull String tableName, boolean copyData) {

        // The source must live in this app's database directory under its name, and SQLite refuses
        // ATTACH inside an open transaction.
        String path = context.getDatabasePath(source.getName()).getAbsolutePath();
        StringBuilder builder = new StringBuilder();
        builder.append("ATTACH DATABASE '").append(path).append("' AS dbSource");
        execSQL(builder.toString());
        try {
            if (!copyData) {
                builder.setLength(0);
                // CREATE TABLE AS SELECT copies the source's columns and rows, so the table must
                // not yet exist in main.
                builder.append("CREATE TABLE main.").append(tableName).append(" AS SELECT * FROM dbSource.").append(tableName);
                execSQL(builder.toString());
            } else {
                builder.setLength(0);
                // Rows are appended to an existing table and matched by column position.
                builder.append("INSERT INTO main.").append(tableName).append(" SELECT * FROM dbSource.").append(tableName);
                execSQL(builder.toString());
            }
        } finally {
            // Detaching in finally frees the dbSource alias even after a failed copy, so a later
            // call can attach it again.
            execSQL("DETACH dbSource");
        }
    }

    /**
     * Order: begin, do the work, call setTransactionSuccessful, then call endTransaction in a
     * finally; ending without the success mark rolls the work back.
     */
    public void beginTransaction() {

        database.beginTransaction();
    }

    public void endTransaction() {

        database.endTransaction();
    }

    public void setTransactionSuccessful() {

        database.setTransactionSuccessful();
    }

    void dispatchCreate(SQLiteDatabase database) {

        if (null != listener) {

            // Keeps a connection that is already set, otherwise adopts the opening one so the
            // listener's calls through this wrapper reach it; without a listener nothing is
            // assigned.
            this.database = (null == this.database) ? database : this.database;
            listener.onCreate(this);
        }
    }

    void dispatchUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

        if (null != listener) {

            this.database = (null == this.database) ? database : this.database;
            listener.onUpgrade(this, oldVersion, newVersion);
        }
    }
}
