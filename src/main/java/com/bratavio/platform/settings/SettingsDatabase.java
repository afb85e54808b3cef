/*
 * Key-value store of named binary blobs in a SQLite table Settings (name as primary key, data as
 * BLOB), reached through DatabaseWrapper; exists and read query by name, write updates or inserts,
 * and delete removes. The table is created in onCreate.
 */
package com.bratavio.platform.settings;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;

import com.bratavio.java.asset.SqlUtils;
import com.bratavio.lib.database.DatabaseListener;
import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;

public class SettingsDatabase implements DatabaseListener {
   private DatabaseWrapper database;

   public SettingsDatabase(Context context) {
      // The database version is the package versionCode, or 0 if the package lookup fails.
      database = new DatabaseWrapper(context, "Settings.db", getAppVersionCode(), this);
   }

   @Override
   public void onCreate(DatabaseWrapper db) {
      try {
         // Creation errors are logged with priority 5 and not rethrown.
         db.execSQL("CREATE TABLE Settings( name VARCHAR(100) PRIMARY KEY, data BLOB)");
      } catch (Exception e) {
         LogHelper.logException("APP ACCESS", 5, "Error while creating DB", e);
      }

   }

   @Override
   public void onUpgrade(DatabaseWrapper db, int oldVersion, int newVersion) {
   }

   /**
    * Asks the PackageManager for this app's own package info; NameNotFoundException leaves the
    * result at 0.
    */
   public static int getAppVersionCode() {
      int versionCode = 0;

      try {
         versionCode = ApplicationManager.getInstance().getContext().getPackageManager().getPackageInfo(ApplicationManager.getInstance().getContext().getPackageName(), 0).versionCode;
      } catch (PackageManager.NameNotFoundException e) {
      }

      return versionCode;
   }

   public boolean exists(String name) {
      boolean found = false;
      String[] columns = new String[]{"name"};
      String selection = SqlUtils.buildWhereClause("name");
      String[] selectionArgs = new String[]{name};
      Cursor cursor = database.query(false, "Settings", columns, selection, selectionArgs, null, null, null, null);
      // True only when a row came back and moveToFirst succeeds; the cursor is closed in both
      // non-null branches.
      if (cursor != null && !cursor.isClosed() && cursor.getCount() != 0) {
         found = cursor.moveToFirst();
         cursor.close();
      } else if (cursor != null) {
         cursor.close();
      }

      return found;
   }

   public byte[] read(String name) {
      byte[] data = null;
      String[] columns = new String[]{"data"};
      String selection = SqlUtils.buildWhereClause("name");
      String[] selectionArgs = new String[]{name};
      Cursor cursor = database.query(false, "Settings", columns, selection, selectionArgs, null, null, null, null);
      // Returns null for no cursor, no matching row or a failed moveToFirst; otherwise the blob
      // from the first row.
      if(cursor == null) {
         return null;
      }

      if(!cursor.isClosed() && cursor.getCount() != 0) {
         if(!cursor.moveToFirst()) {
            cursor.close();
            return null;
         }

         // Column 0 is data, the only column requested.
         data = cursor.getBlob(0);
         cursor.close();
      } else {
         cursor.close();
      }

      return data;
   }

   public void write(String name, byte[] data) {
      if(database != null) {
         ContentValues values = new ContentValues(2);
         values.put("name", name);
         values.put("data", data);
         String selection = SqlUtils.buildWhereClause("name");
         String[] selectionArgs = new String[]{name};
         // An update count of 0 means no row has this name yet, so one is inserted; this makes
         // write an upsert keyed on name.
         if(database.update("Settings", values, selection, selectionArgs) <= 0L) {
             database.insert("Settings", values);
         }

      }
   }

   public void delete(String name) {
      if(database != null) {
         String selection = SqlUtils.buildWhereClause("name");
         String[] selectionArgs = new String[]{name};
         try {
            // Exceptions from the delete are logged with priority 5 and swallowed, so callers see
            // no error.
            database.delete("Settings", selection, selectionArgs);
         } catch (Exception e) {
            LogHelper.logException("SETTINGS", 5, "Error in deleting failed", e);
         }

      }
   }
}
