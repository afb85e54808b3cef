/*
 * Keeps one static SQLite wrapper for the DocumentVault table and offers static reads and writes
 * on it. open must run before any query or write, because every such method goes through the
 * static database field. close deletes the database file and clears that field. addOrUpdateFile
 * picks update or insert by id, and getAllFiles turns each row into an object through
 * DocumentVaultFile.fromCursor.
 */
package com.bratavio.sdk.documentvault;

import android.content.Context;
import android.database.Cursor;

import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.logging.LogHelper;

import java.util.ArrayList;
import java.util.List;

class DocumentVaultDao {
    private static DatabaseWrapper database;

    public static void open(Context context) {
        database = new DatabaseWrapper(context, "QhDocumentVaultDb",
                1, new DocumentVaultDbCallback());
    }

    /**
     * The database file is deleted, not just released, so stored rows are gone after close and
     * later calls need open again.
     */
    public static void close() {
        DocumentVaultDao.deleteDatabase(DocumentVaultController.getContext());
        database = null;
    }

    public static void createTable(Context context, DatabaseWrapper encdDbWrapper, String
            tableName) {
        database.copyTable(context, encdDbWrapper, tableName, true);
    }

    public static void dropTable(DatabaseWrapper encdDbWrapper, String tableName) {
        encdDbWrapper.execSQL("DROP TABLE IF EXISTS " + tableName);
    }

    /**
     * Order matters here: dropTable runs last, so tableName is still in encdDbWrapper while
     * copyTable is called with it.
     */
    public static void recreateTable(Context context, DatabaseWrapper encdDbWrapper, String
            tableName) {
        open(context);
        createTable(context, encdDbWrapper, tableName);
        dropTable(encdDbWrapper, tableName);
    }

    public static void deleteDatabase(Context mContext) {
        mContext.deleteDatabase("QhDocumentVaultDb");
    }

    public static List<DocumentVaultFile> getAllFiles() {

        List<DocumentVaultFile> fileList = new ArrayList<>();

        // Rows come back with the newest dateModified first, for example 300, 200, 100; an empty
        // table gives an empty list.
        Cursor cursor = database.query(true, "DocumentVault", null, null, null, null, null, "dateModified COLLATE NOCASE DESC", null);

        if (cursor != null && cursor.moveToFirst()) {
            LogHelper.log("DOCUMENT_VAULT_SDK", 1, "getAllFiles cursor.count :" + cursor.getCount());
            do {
                fileList.add(DocumentVaultFile.fromCursor(cursor));
            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }
        LogHelper.log("DOCUMENT_VAULT_SDK", 1, "getAllFiles list.size :" + fileList.size());
        return fileList;
    }

    public static int getFileCount() {

        int count = 0;

        Cursor cursor = database.rawQuery("select count(1) as COUNT from DocumentVault", null);

        if (cursor != null && cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }

        if (cursor != null) {
            cursor.close();
        }

        return count;
    }

    /**
     * An id of -1 means not yet stored and goes straight to insert. Otherwise update returns the
     * number of rows changed. If that is 0 (say id 7 no longer exists), it falls back to insert,
     * which gets a new _id because toContentValues carries none, while the object keeps id 7.
     */
    public static long addOrUpdateFile(DocumentVaultFile file) {
        LogHelper.log("DOCUMENT_VAULT_SDK", 1, "addOrUpdateFileToVault file: " + file.toString());
        long result = -1;
        long updateResult;
        if (-1 != file.getId()) {
            updateResult = updateFile(file);

            LogHelper.log("DOCUMENT_VAULT_SDK", 1, "addOrUpdateFileToVault updateResult: " + updateResult);
            if (updateResult > 0) {
                result = updateResult;
                return result;
            }
        }

        result = insertFile(file);
        return result;
    }

    public static long insertFile(DocumentVaultFile file) {
        return database.insert("DocumentVault", file.toContentValues());
    }

    public static long updateFile(DocumentVaultFile file) {
        return database.update("DocumentVault", file.toContentValues(), "_id=?",
                new String[]{String.valueOf(file.getId())});
    }

    public static long deleteFile(int id) {
        return database.delete("DocumentVault", "_id=?", new String[]{String.valueOf(id)});
    }
}
