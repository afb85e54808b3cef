/*
 * Keeps one shared DatabaseWrapper for the contacts vault database, created by createDb with this
 * class as its listener, which builds the contacts, calls and SMS tables on first creation.
 * copyLegacyData moves each of those three tables out of a given database by copying through the
 * shared wrapper and then dropping the source table. createDb must have run first, or getDbHelper
 * returns null and copyLegacyData does nothing. deleteDb removes the whole database file by name.
 */
package com.bratavio.sdk.contactsvault;

import android.content.Context;
import android.util.Log;

import com.bratavio.lib.database.DatabaseListener;
import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.logging.LogHelper;

/**
 * Helper class for contacts vault DB.
 * {@hide}
 */
final class ContactVaultDbHelper implements DatabaseListener {
    private static final String TAG = "ContactsVaultSdk";
    private static final String DB_NAME = "QhPrivacyProtectionDb";
    private static final int DB_VERSION = 1;
    private static final String PRIVATE_CONTACT_DB = "PrivateContacts";
    private static final String PRIVATE_CALL_DB = "PrivateCalls";
    private static final String PRIVATE_SMS_DB = "PrivateSms";

    /**
     * Null until createDb runs; each createDb call replaces it with a new wrapper.
     */
    private static DatabaseWrapper dbHelper = null;

    public static DatabaseWrapper getDbHelper() {
        return dbHelper;
    }

    public static void createDb(Context context) {
        LogHelper.log(TAG, Log.DEBUG, "ContactVaultDbHelper: createDb");
        dbHelper = new DatabaseWrapper(context, DB_NAME, DB_VERSION, new ContactVaultDbHelper());
    }

    @Override
    public void onCreate(DatabaseWrapper db) {
        LogHelper.log(TAG, Log.DEBUG, "ContactVaultDbHelper: onDbCreate");
        // "if not exists" lets these statements run again without failing on tables already
        // present.
        db.execSQL("create table if not exists PrivateContacts(uid text, dispName text, phoneNumber text, isContactImported integer, fileName text);");
        db.execSQL("create table if not exists PrivateCalls (uid text, number text not null, dispName text, timestamp long not null, read integer, duration text, type integer);");
        db.execSQL("create table if not exists PrivateSms (uid text, id integer primary key autoincrement, timestamp long not null, isRead integer, sender text not null, dispName text, message text not null, type integer not null );");

    }

    /**
     * A version change leaves the existing tables and their rows as they are.
     */
    @Override
    public void onUpgrade(DatabaseWrapper db, int oldVersion, int newVersion) {
    }

    public static boolean deleteDb(Context context) {
        LogHelper.log(TAG, Log.DEBUG, "ContactVaultDbHelper: deleteDb");
        // A null context returns false without touching any file; otherwise the result is whatever
        // Context.deleteDatabase reports for DB_NAME.
        if (context == null) {
            return false;
        }
        return context.deleteDatabase(DB_NAME);
    }

    /**
     * Callers pass only this class's table-name constants; IF EXISTS makes dropping an absent
     * table a no-op.
     */
    private static void dropTable(DatabaseWrapper db, String table) {
        db.execSQL("DROP TABLE IF EXISTS " + table);
    }

    public static void copyLegacyData(Context context, DatabaseWrapper db) {
        LogHelper.log(TAG, Log.DEBUG, "ContactVaultDbHelper: copyLegacyData");
        // Without a shared wrapper there is nothing to copy through, so all three copies are
        // skipped.
        if (context == null || db == null || dbHelper == null) {
            LogHelper.log(TAG, 1, "ContactVaultDbHelper: copyLegacyData : Copy failed as DB objects invalid");
        } else {
            LogHelper.log(TAG, Log.DEBUG, "ContactVaultDbHelper: copyLegacyData : Copy private contacts table");
            try {
                // The drop runs only if the copy did not throw; a failure here is logged and the
                // calls and SMS tables are still attempted.
                dbHelper.copyTable(context, db, PRIVATE_CONTACT_DB, true);
                dropTable(db, PRIVATE_CONTACT_DB);
            } catch (Exception e) {
                LogHelper.logException(TAG, Log.WARN, "ContactVaultDbHelper: copyLegacyData : Exception while copying private contacts", e);
            }

            LogHelper.log(TAG, Log.DEBUG, "ContactVaultDbHelper: copyLegacyData : Copy private call log table");
            try {
                dbHelper.copyTable(context, db, PRIVATE_CALL_DB, true);
                dropTable(db, PRIVATE_CALL_DB);
            } catch (Exception e) {
                LogHelper.logException(TAG, Log.WARN, "ContactVaultDbHelper: copyLegacyData :  Exception while copying private Call logs", e);
            }

            LogHelper.log(TAG, Log.DEBUG, "ContactVaultDbHelper: copyLegacyData : Copy private SMS table");
            try {
                dbHelper.copyTable(context, db, PRIVATE_SMS_DB, true);
                dropTable(db, PRIVATE_SMS_DB);
            } catch (Exception e) {
                LogHelper.logException(TAG, Log.WARN, "ContactVaultDbHelper: copyLegacyData :  Exception while copying private sms", e);
            }
        }
    }
}
