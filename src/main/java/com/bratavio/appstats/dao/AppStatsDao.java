/*
 * Stores per-app records in one SQLite table keyed by a text column, through a DatabaseHelper
 * shared by every instance. The first instance built fetches the helper and creates the table, and
 * later instances reuse both. Each operation gets its table and column names from the CharShifter
 * at call time, opens the database, runs one statement and closes the database again before it
 * returns. Lookup, insert and update move data between the table and an AppMetadata, while
 * getAllData copies every row into a ScanInfo. Failures come back as false or null, and they are
 * logged only when the debug flags are on.
 */
package com.bratavio.appstats.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.bratavio.cloudscan.DebugFlags;
import com.bratavio.cloudscan.Logger;
import com.bratavio.cloud.ScanInfo;
import com.bratavio.cloudscan.util.CharShifter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AppStatsDao {
    /**
     * Static, so all instances share it. Its null state marks the first construction, which is the
     * only one that runs createTable.
     */
    private static DatabaseHelper dbHelper = null;
    // Decodes the stored table and column names
    private CharShifter decoder = new CharShifter();

    public AppStatsDao(Context context) {
        if (dbHelper == null) {
            dbHelper = DatabaseHelper.getInstance(context);
            // The result of createTable is ignored here. dbHelper is already set at this point, so
            // if creation fails, no later instance tries again.
            createTable();
        }
    }

    /**
     * Builds the table with the key as primary key and four integer columns: three default to 0,
     * and the one written from flags defaults to 1. IF NOT EXISTS makes repeated calls harmless.
     * An SQLiteException is logged and turned into false, and the finally block closes the
     * database on both paths.
     */
    public boolean createTable() {
        String sql = "CREATE TABLE IF NOT EXISTS " + this.decoder.shiftString("DtsWwews", 3, 4) + "(" + this.decoder.shiftString("DtsQG5", 3, 4) + " TEXT NOT NULL," + this.decoder.shiftString("LrvxdpoGryqt", 3, 4) + " INTEGER NOT NULL DEFAULT 0," + this.decoder.shiftString("XrlrvxdpoGryqt", 3, 4) + " INTEGER NOT NULL DEFAULT 0," + this.decoder.shiftString("DtsWryuge", 3, 4) + " INTEGER NOT NULL DEFAULT 1," + this.decoder.shiftString("V}vxhqDtp", 3, 4) + " INTEGER NOT NULL DEFAULT 0,PRIMARY KEY (" + this.decoder.shiftString("DtsQG5", 3, 4) + "))";
        SQLiteDatabase db = dbHelper.openDatabase();
        try {
            db.execSQL(sql);
        } catch (SQLiteException e) {
            if (DebugFlags.debugEnabled) {
                try {
                    Logger.writeLog("Exception while creating AppStats table : " + e);
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            return false;
        } finally {
            dbHelper.closeDatabase();
        }
        return true;
    }

    /**
     * Fills appMetaData in place from the row whose key column equals appMetaData.key and returns
     * true. It returns false for a null argument, for no matching row, or for an SQLiteException.
     * When no row matches, the object is not changed.
     */
    public boolean lookupAppStats(AppMetadata appMetaData) {
        if (DebugFlags.debugEnabled && DebugFlags.traceEnabled) {
            try {
                Logger.writeLog("AppStatsDAO::lookupAppStats: Enter");
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        if (appMetaData == null) {
            if (DebugFlags.debugEnabled) {
                try {
                    Logger.writeLog("AppStatsDAO::lookupAppStats : appMetaData is null");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return false;
        } else {
            Cursor c = null;
            SQLiteDatabase db = dbHelper.openDatabase();
            try {
                // The key is bound as a query argument, not joined into the SQL text.
                // String.valueOf turns a null key into the text "null" instead of binding a null.
                c = db.rawQuery("SELECT  * FROM " + this.decoder.shiftString("DtsWwews", 3, 4) + " where " + this.decoder.shiftString("DtsQG5", 3, 4) + " = ?", new String[]{String.valueOf(appMetaData.key)});
                // A return inside this try still runs the finally block, so the cursor and the
                // database are closed on every exit.
                if (!c.moveToFirst()) {
                    return false;
                }
                appMetaData.lastModified = c.getLong(c.getColumnIndex(this.decoder.shiftString("LrvxdpoGryqt", 3, 4)));
                appMetaData.fileSize = c.getLong(c.getColumnIndex(this.decoder.shiftString("XrlrvxdpoGryqt", 3, 4)));
                appMetaData.flags = c.getShort(c.getColumnIndex(this.decoder.shiftString("DtsWryuge", 3, 4)));
                // The stored integer is narrowed to a byte, so only its low eight bits survive;
                // for example, a stored 300 comes back as 44.
                appMetaData.status = (byte) c.getInt(c.getColumnIndex(this.decoder.shiftString("V}vxhqDtp", 3, 4)));
                if (DebugFlags.debugEnabled && DebugFlags.traceEnabled) {
                    try {
                        Logger.writeLog("AppStatsDAO::lookupAppStats: Exit");
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
                return true;
            } catch (SQLiteException e3) {
                if (DebugFlags.debugEnabled) {
                    try {
                        Logger.writeLog("SQLiteException : " + e3);
                    } catch (IOException e22) {
                        e22.printStackTrace();
                    }
                }
                return false;
            } finally {
                if (c != null) {
                    c.close();
                }
                dbHelper.closeDatabase();
            }
        }
    }

    /**
     * Adds a new row from appMetaData and returns true. It returns false for a null argument or
     * when insert reports -1, which SQLiteDatabase.insert does when the row is rejected, such as
     * when the key already exists or the key is null under the NOT NULL constraint.
     */
    public boolean insertAppStats(AppMetadata appMetaData) {
        if (DebugFlags.debugEnabled && DebugFlags.traceEnabled) {
            try {
                Logger.writeLog("AppStatsDAO::insertAppStats: Enter");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (appMetaData == null) {
            if (DebugFlags.debugEnabled) {
                try {
                    Logger.writeLog("AppStatsDAO::insertAppStats : appMetaData is null");
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            return false;
        }
        SQLiteDatabase db = dbHelper.openDatabase();
        ContentValues values = new ContentValues();
        values.put(this.decoder.shiftString("DtsQG5", 3, 4), appMetaData.key);
        // Only fields that are 0 or more are written. A negative field is left out, so its column
        // default applies. With flags = -1 and the other three set to 5, the new row holds 1 in
        // the flags column and 5 in the others.
        if (-1 < appMetaData.flags) {
            values.put(this.decoder.shiftString("DtsWryuge", 3, 4), Short.valueOf(appMetaData.flags));
        }
        if (-1 < appMetaData.lastModified) {
            values.put(this.decoder.shiftString("LrvxdpoGryqt", 3, 4), Long.valueOf(appMetaData.lastModified));
        }
        if (-1 < appMetaData.status) {
            values.put(this.decoder.shiftString("V}vxhqDtp", 3, 4), Byte.valueOf(appMetaData.status));
        }
        if (-1 < appMetaData.fileSize) {
            values.put(this.decoder.shiftString("XrlrvxdpoGryqt", 3, 4), Long.valueOf(appMetaData.fileSize));
        }
        if (-1 == db.insert(this.decoder.shiftString("DtsWwews", 3, 4), null, values)) {
            if (DebugFlags.debugEnabled) {
                try {
                    Logger.writeLog("AppStatsDAO::insertAppStats : db.insert() returned -1");
                } catch (IOException e22) {
                    e22.printStackTrace();
                }
            }
            // Nothing here sits in a try/finally, so each exit has to close the database itself.
            dbHelper.closeDatabase();
            return false;
        }
        dbHelper.closeDatabase();
        if (DebugFlags.debugEnabled && DebugFlags.traceEnabled) {
            try {
                Logger.writeLog("AppStatsDAO::insertAppMetadata: Exit");
            } catch (IOException e222) {
                e222.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Overwrites the stored fields of the row that matches appMetaData.key and returns true. False
     * means a null argument, no field to write, or no row with that key. A missing row is not
     * created here.
     */
    public boolean updateAppStats(AppMetadata appMetaData) {
        if (DebugFlags.debugEnabled && DebugFlags.traceEnabled) {
            try {
                Logger.writeLog("AppStatsDAO::updateAppStats: Enter");
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        if (appMetaData == null) {
            if (DebugFlags.debugEnabled) {
                try {
                    Logger.writeLog("AppStatsDAO::updateAppStats : appMetaData is null");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
        SQLiteDatabase db = dbHelper.openDatabase();
        String whereClause = this.decoder.shiftString("DtsQG5", 3, 4) + " =?";
        // The key is bound through whereArgs, so its characters never become part of the SQL text.
        String[] whereArgs = new String[]{appMetaData.key};
        ContentValues values = new ContentValues();
        // As in insertAppStats, negative fields are skipped and keep their stored values. If all
        // four are negative, values is empty; SQLiteDatabase.update would throw
        // IllegalArgumentException, so it is skipped and false is returned.
        if (-1 < appMetaData.flags) {
            values.put(this.decoder.shiftString("DtsWryuge", 3, 4), Short.valueOf(appMetaData.flags));
        }
        if (-1 < appMetaData.lastModified) {
            values.put(this.decoder.shiftString("LrvxdpoGryqt", 3, 4), Long.valueOf(appMetaData.lastModified));
        }
        if (-1 < appMetaData.status) {
            values.put(this.decoder.shiftString("V}vxhqDtp", 3, 4), Byte.valueOf(appMetaData.status));
        }
        if (-1 < appMetaData.fileSize) {
            values.put(this.decoder.shiftString("XrlrvxdpoGryqt", 3, 4), Long.valueOf(appMetaData.fileSize));
        }
        // The log line below names update returning 0, but it is also written when values was
        // empty and update never ran.
        if (values.size() == 0 || db.update(this.decoder.shiftString("DtsWwews", 3, 4), values, whereClause, whereArgs) == 0) {
            if (DebugFlags.debugEnabled) {
                try {
                    Logger.writeLog("AppStatsDAO::updateAppStats : db.update() returned 0");
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            dbHelper.closeDatabase();
            return false;
        }
        dbHelper.closeDatabase();
        if (DebugFlags.debugEnabled && DebugFlags.traceEnabled) {
            try {
                Logger.writeLog("AppStatsDAO::updateAppStats: Exit");
            } catch (IOException e22) {
                e22.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Removes the row whose key column equals md5. It returns false for a null md5 or when no row
     * matched. Because the key is the primary key, at most one row can be deleted, so true means
     * exactly one.
     */
    public boolean deleteAppStatsRecord(String md5) {
        if (DebugFlags.debugEnabled && DebugFlags.traceEnabled) {
            try {
                Logger.writeLog("AppStatsDAO::deleteAppStatsRecord: Enter");
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        if (md5 == null) {
            if (DebugFlags.debugEnabled) {
                try {
                    Logger.writeLog("AppStatsDAO::deleteAppStatsRecord(md5) : Invalid parameter value");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
        SQLiteDatabase db = dbHelper.openDatabase();
        String whereClause = this.decoder.shiftString("DtsQG5", 3, 4) + "=?";
        String[] whereArgs = new String[]{md5};
        // delete reports how many rows it removed, so 0 here means no row had this key.
        if (db.delete(this.decoder.shiftString("DtsWwews", 3, 4), whereClause, whereArgs) == 0) {
            if (DebugFlags.debugEnabled) {
                try {
                    Logger.writeLog("AppStatsDAO::deleteAppStatsRecord(md5) : db.delete() returned 0");
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            dbHelper.closeDatabase();
            return false;
        }
        dbHelper.closeDatabase();
        if (DebugFlags.debugEnabled && DebugFlags.traceEnabled) {
            try {
                Logger.writeLog("AppStatsDAO::deleteAppStatsRecord: Exit");
            } catch (IOException e22) {
                e22.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Reads every row into a new ScanInfo and returns the list. The list is empty when the table
     * has no rows, and the method returns null when the query throws SQLiteException. Any other
     * throwable is rethrown after the cursor and the database are closed.
     */
    public List<ScanInfo> getAllData() {
        List<ScanInfo> appInfoList = new ArrayList();
        if (DebugFlags.debugEnabled && DebugFlags.traceEnabled) {
            try {
                Logger.writeLog("AppStatsDAO::getAllData: Enter");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        String query = "SELECT  * FROM " + this.decoder.shiftString("DtsWwews", 3, 4);
        SQLiteDatabase db = dbHelper.openDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    ScanInfo appInfo = new ScanInfo();
                    // Each column lands in a ScanInfo field: the key goes to md5, the column
                    // written from flags to malwareName, the lastModified column to scanStatus,
                    // the status column to enabled, and the fileSize column to malwareType.
                    appInfo.md5 = cursor.getString(cursor.getColumnIndex(this.decoder.shiftString("DtsQG5", 3, 4)));
                    appInfo.malwareName = cursor.getShort(cursor.getColumnIndex(this.decoder.shiftString("DtsWryuge", 3, 4)));
                    appInfo.scanStatus = cursor.getLong(cursor.getColumnIndex(this.decoder.shiftString("LrvxdpoGryqt", 3, 4)));
                    // enabled is set only when the stored value is exactly 1. A value of 0, 2 or
                    // anything else leaves it as the ScanInfo constructor set it.
                    if (1 == cursor.getInt(cursor.getColumnIndex(this.decoder.shiftString("V}vxhqDtp", 3, 4)))) {
                        appInfo.enabled = true;
                    }
                    appInfo.malwareType = cursor.getLong(cursor.getColumnIndex(this.decoder.shiftString("XrlrvxdpoGryqt", 3, 4)));
                    appInfoList.add(appInfo);
                } while (cursor.moveToNext());
            }
            // Cleanup is done by hand on each path instead of in a finally block, so any new exit
            // added in this try must close the cursor and then the database first.
            if (cursor != null) {
                cursor.close();
            }
            dbHelper.closeDatabase();
            if (DebugFlags.debugEnabled && DebugFlags.traceEnabled) {
                try {
                    Logger.writeLog("AppStatsDAO::getAllData: Exit");
                    // Both trace branches return the same list, so a logging failure never changes
                    // the result.
                    return appInfoList;
                } catch (IOException e2) {
                    e2.printStackTrace();
                    return appInfoList;
                }
            }
            return appInfoList;
        } catch (SQLiteException e3) {
            if (DebugFlags.debugEnabled) {
                try {
                    Logger.writeLog("SQLiteException: " + e3);
                } catch (IOException e22) {
                    e22.printStackTrace();
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            dbHelper.closeDatabase();
            // Null, not an empty list, marks a failed read, so callers must handle the two cases
            // differently.
            return null;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            dbHelper.closeDatabase();
            // Rethrowing after cleanup keeps unexpected errors, such as a column missing from
            // getColumnIndex, from leaving the database open.
            throw th;
        }
    }
}
