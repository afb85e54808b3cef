/*
 * Keeps backup bookkeeping in a SQL database called "BackupDB" (version 1), reached through one
 * DatabaseWrapper that receives this object as its listener, with the table schema held in
 * onCreate. Row writes take a positional string array and map it onto the column list chosen by a
 * table index, so callers must order values as in columnNames. Each query helper returns its
 * cursor already moved to the first row, while the generic query, insert and update methods pass
 * straight through to the wrapper.
 */
package com.bratavio.sdk.backup.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import com.bratavio.lib.database.DatabaseListener;
import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.logging.LogHelper;

public class BackupDbHelper implements DatabaseListener {
  // Column names per table index: 0 = contact uids, 1 = calendar uids, 2 = media backup
  private final String[][] columnNames = {
      {"uid", "fileId", "hash", "backuptime", "filename", "name", "deviceid"},
      {"uid", "fileId", "hash", "backuptime", "filename", "name", "deviceid"},
      {
          "id", "fileId", "hash", "backupTime", "fileName", "size", "path", "storageType",
          "date_added", "date_modified", "mediaType"
      }};
  /**
   * The single wrapper that every read, write and delete in this class goes through.
   */
  private final DatabaseWrapper dbHelper;

  BackupDbHelper(Context context) {
    // Passing this makes the object the DatabaseListener whose onCreate defines the tables.
    this.dbHelper = new DatabaseWrapper(context, "BackupDB", 1, this);
  }

  BackupDbHelper getSelf() {
    return this;
  }

  /**
   * Index 0 empties the contacts table and 1 the calendar table; any other index does nothing. A
   * null where clause deletes every row.
   */
  void clearBackupTable(int uidTableIndex) {
    switch (uidTableIndex) {
      case 0:
        dbHelper.delete("tbl_contact_uid", null, null);
        return;
      case 1:
        dbHelper.delete("tbl_calendar_uid", null, null);
        return;
      default:
        return;
    }
  }

  void close() {
  }

  /**
   * values[i] is stored under columnNames[uidTableIndex][i], e.g. index 2 with three values sets
   * id, fileId and hash. More values than that row has columns throws
   * ArrayIndexOutOfBoundsException, and fewer leaves the remaining columns unset. The table
   * argument is independent of the index, so the caller must keep the two consistent.
   */
  long insertRow(String table, int uidTableIndex, String[] values) {
    ContentValues contentValues = new ContentValues();
    for (int i = 0; i < values.length; i++) {
      contentValues.put(columnNames[uidTableIndex][i], values[i]);
    }
    return dbHelper.insert(table, contentValues);
  }

  /**
   * Uses the same positional column mapping as insertRow; the where clause gets no bound
   * arguments, so it must be complete as written.
   */
  long updateRow(String table, int uidTableIndex, String[] values, String whereClause) {
    ContentValues contentValues = new ContentValues();
    for (int i = 0; i < values.length; i++) {
      contentValues.put(columnNames[uidTableIndex][i], values[i]);
    }
    return dbHelper.update(table, contentValues, whereClause, null);
  }

  /**
   * primarykey is used as the entire where clause, not as a column name.
   */
  void setIntValue(String table, String key, int value, String primarykey) {
    ContentValues cv = new ContentValues();
    cv.put(key, value);
    dbHelper.update(table, cv, primarykey, null);
  }

  boolean deleteWhere(String table, int uidTableIndex, String where) {
    return dbHelper.delete(table, where, null) > 0;
  }

  boolean deleteMatching(String table, String where) {
    return dbHelper.delete(table, where, null) > 0;
  }

  Cursor queryByUid(String table, String uid) {
    String[] selectionArgs = new String[1];
    // The uid must match the column exactly: "12" does not match "312".
    selectionArgs[0] = uid;
    // The caller receives the cursor, possibly null, already moved to its first row and is
    // responsible for closing it.
    Cursor basequery = dbHelper.query(false, table, null, "uid" + " = ?",
        selectionArgs, null, null, null, null);
    if (basequery != null) {
      basequery.moveToFirst();
    }
    return basequery;
  }

  Cursor queryByIdAndType(String table, String id, int mediaType) {
    String[] selectionArgs = new String[2];
    selectionArgs[0] = "%" + id + "%";
    // Both values are wrapped in % and bound as arguments, so they are compared with LIKE rather
    // than with equality.
    selectionArgs[1] = "%" + mediaType + "%";
    Cursor basequery = dbHelper.query(false, table, null, "id" +
        " LIKE ? AND " + "mediaType" + " LIKE ?", selectionArgs, null, null, null,
        null);
    if (basequery != null) {
      basequery.moveToFirst();
    }
    return basequery;
  }

  Cursor queryByPathAndType(String table, String path, int mediaType) {
    String[] selectionArgs = new String[2];
    selectionArgs[0] = "%" + path + "%";
    selectionArgs[1] = "%" + mediaType + "%";
    Cursor basequery = dbHelper.query(false, table, null, "path" +
        " LIKE ? AND " + "mediaType" + " LIKE ?", selectionArgs, null, null, null,
        null);
    if (basequery != null) {
      basequery.moveToFirst();
    }
    return basequery;
  }

  Cursor queryByFileId(String table, String id) {
    String[] selectionArgs = new String[1];
    selectionArgs[0] = id;
    Cursor basequery = dbHelper.query(false, table, null, "fileId" + " = ?",
        selectionArgs, null, null, null, null);
    if (basequery != null) {
      basequery.moveToFirst();
    }
    return basequery;
  }

  void deleteMediaByType(int mediaType) {
    String[] parms = new String[1];
    parms[0] = String.valueOf(mediaType);
    // Here mediaType is matched exactly, bound as its decimal string, e.g. 3 becomes "3".
    dbHelper.delete("MediaBackup", "mediaType=?", parms);
  }

  void initHelper(Context context, DatabaseWrapper wrapper, String dbName, boolean isInUse) {
    dbHelper.copyTable(context, wrapper, dbName, isInUse);
  }

  @Override
  public void onCreate(DatabaseWrapper db) {
    // Because each statement uses "if not exists", running onCreate again leaves existing tables
    // and rows untouched. The catch logs the error and swallows it, so a failing statement also
    // skips every table created after it.
    try {
      // path is the primary key, so two media rows cannot share a path and inserting a duplicate
      // path fails.
      db.execSQL("create table if not exists MediaBackup (id integer,fileId text not null,"
          + "hash text,backupTime long,fileName text,size text,path text primary key,"
          + "storageType integer,date_added integer,date_modified integer,mediaType integer);");
      db.execSQL("create table if not exists tbl_contact_uid (uid text not null,"
          + "fileId text not null,hash text,backuptime text,filename text,name text,"
          + "deviceid text);");

      db.execSQL("create table if not exists tbl_calendar_uid (uid text not null,"
          + "fileId text not null,hash text,backuptime text,filename text,name text,"
          + "deviceid text);");

      // SmsBackup has no entry in columnNames, so its rows are written through insert and update
      // with ContentValues instead.
      db.execSQL("create table if not exists SmsBackup (id integer primary key,"
          + "timestamp integer,fileNo integer default 0,idFromSmsmmsDb integer,"
          + "currentId integer default 0, uploadStatus integer default 0);");

    } catch (Exception ex) {
      LogHelper.logException("BACKUP", 5, "Error while creating DB", ex);
    }
  }

  @Override
  public void onUpgrade(DatabaseWrapper databaseWrapper, int i, int i1) {
  }

  Cursor query(boolean distinct, String table, String[] columns,
               String selection, String[] selectionArgs, String groupBy,
               String having, String orderBy, String limit) {
    return dbHelper.query(distinct, table, columns, selection, selectionArgs, groupBy, having,
        orderBy, limit);
  }

  long insert(String smsBackupTable, ContentValues values) {
    return dbHelper.insert(smsBackupTable, values);
  }

  /**
   * The varargs strings are bound, in order, to the ? placeholders in the where clause.
   */
  void update(String smsBackupTable, ContentValues values, String string, String... strings) {
    dbHelper.update(smsBackupTable, values, string, strings);
  }
}
