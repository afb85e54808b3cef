/*
 * Static access layer over one table, GalleryVault, holding a row per locked media item: its
 * gallery metadata, the paths of its locked file, thumbnail and original, and an encrypted flag.
 * initialize must run first, since it sets the shared database field the other methods use; the
 * table itself is created by VaultSchemaCallback. Rows are keyed by _id, and the encrypted column
 * holds 1 for encrypted and 0 for decrypted, which isEncrypted, isDecrypted, setEncrypted and
 * queryDecryptedIds all rely on. Query methods return open cursors that the caller must close.
 */
package com.bratavio.sdk.gallery;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.bratavio.lib.database.DatabaseListener;
import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.sdk.media.info.LockMediaInfo;

class VaultDatabase {
    /**
     * Set only by initialize and null until then.
     */
    private static DatabaseWrapper database;
    /**
     * Single schema callback passed to every wrapper that initialize builds.
     */
    private static final DatabaseListener dbCallback = new VaultSchemaCallback();

    static void initialize(Context context) {
        // Calling again replaces the shared wrapper; schema version 1 is passed, and the
        // callback's onUpgrade changes nothing.
        database = new DatabaseWrapper(context, "GalleryVaultDB", 1, dbCallback);
    }

    /**
     * Copies each LockMediaInfo getter into its matching column and returns the wrapper's insert
     * result; a null info returns -1 without touching the database. _id is left out so the
     * AUTOINCREMENT key assigns it.
     */
    static long insertMedia(LockMediaInfo mediaInfo) {
        if(mediaInfo == null) return -1;
        LogHelper.log("CAT_GALLERY_VAULT", 1, "Database : add locked media info : " + mediaInfo);

        ContentValues contentValues = new ContentValues();
        contentValues.put("bucketId", mediaInfo.getLockedMediaBucketId());
        contentValues.put("bucketName", mediaInfo.getLockedMediaBucketName());
        contentValues.put("dateTaken", mediaInfo.getLockedMediaDateTaken());
        contentValues.put("dateModified", mediaInfo.getLockedMediaDateModified());
        contentValues.put("dateAdded", mediaInfo.getLockedMediaDateAdded());
        contentValues.put("displayName", mediaInfo.getLockedMediaDisplayName());
        contentValues.put("latitude", mediaInfo.getLockedMediaLatitude());
        contentValues.put("longitude", mediaInfo.getLockedMediaLongitude());
        contentValues.put("orientation", mediaInfo.getLockedMediaOrientation());
        contentValues.put("type", mediaInfo.getLockedMediaType());
        contentValues.put("LockFilePath", mediaInfo.getLockedMediaPath());
        contentValues.put("thumbPath", mediaInfo.getLockedMediaThumbPath());
        contentValues.put("originalPath", mediaInfo.getLockedMediaOriginalPath());
        contentValues.put("mimeType", mediaInfo.getLockedMimeType());
        contentValues.put("size", mediaInfo.getLockedMediaSize());
        contentValues.put("encrypted", mediaInfo.getLockedMediaEncryptionStatus());

        return database.insert("GalleryVault", contentValues);
    }
    /**
     * Deletes the row whose _id equals mediaId and returns the wrapper's delete result, or -1 if
     * the delete throws, with the exception logged rather than rethrown.
     */
    static long deleteMedia(long mediaId) {
        LogHelper.log("CAT_GALLERY_VAULT", 1, "Database : delete locked media: " + mediaId);
        String whereClause = BaseColumns._ID + "=" + mediaId;
        long returnValue;
        try {
            returnValue = database.delete("GalleryVault", whereClause, null);
        } catch (Exception e) {
            LogHelper.logException("CAT_GALLERY_VAULT", 5, "Database : delete locked media: ", e);
            returnValue = -1;
        }
        return returnValue;
    }
    /**
     * Every column of every row, newest dateTaken first.
     */
    static Cursor queryAllMedia() {
        LogHelper.log("CAT_GALLERY_VAULT", 3, "Database : get locked media cursor");
        return database.query(false, "GalleryVault", null, null, null, null, null, "dateTaken desc", null);
    }
    /**
     * Selects only _id for rows whose type equals mediaType; for example, mediaType 2 binds the
     * argument "2".
     */
    static Cursor queryMediaByType(int mediaType) {
        LogHelper.log("CAT_GALLERY_VAULT", 3, "Database : get locked media cursor for given media type");
        String[] selectionArgs = { String.valueOf(mediaType) };
        String[] columns = { "_id" };
        return database.query(false, "GalleryVault", columns, "type =?", selectionArgs, null, null, null, null);
    }
    /**
     * Narrows queryMediaByType to rows still marked decrypted: the second bound argument is "0",
     * the value setEncrypted(id, false) writes.
     */
    static Cursor queryDecryptedIds(int mediaType) {
        LogHelper.log("CAT_GALLERY_VAULT", 3, "Database : get decrypted media id list");
        String[] selectionArgs = { String.valueOf(mediaType), String.valueOf(0) };
        String[] columns = { "_id" };
        return database.query(false, "GalleryVault", columns, "type =? AND encrypted =?", selectionArgs, null, null, null, null);
    }
    /**
     * Returns 0 when the count query gives no cursor or no row, otherwise the single count(*)
     * value.
     */
    static int getMediaCount() {
        int mediaCount = 0;
        Cursor cursor = database.rawQuery("select count(*) from GalleryVault", (String [])null);
        if(cursor != null && cursor.moveToFirst()) {
            mediaCount =  cursor.getInt(0);
            cursor.close();
        }
        return mediaCount;
    }
    /**
     * Null when no row has this _id or its stored path is null.
     */
    static String getLockFilePath(long mediaId) {
        String result = null;
        String[] selectionArgs = { String.valueOf(mediaId) };
        String[] columns = { "LockFilePath" };
        Cursor cursor = database.query(false, "GalleryVault", columns, BaseColumns._ID + " =?", selectionArgs, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            result = cursor.getString(cursor.getColumnIndex("LockFilePath"));
        }
        if (cursor != null) cursor.close();
        return result;
    }
    /**
     * True only when the row exists and encrypted is exactly 1; a missing row or any other value
     * gives false.
     */
    static boolean isEncrypted(long mediaId) {
        boolean result = false;
        String[] selectionArgs = { String.valueOf(mediaId) };
        String[] columns = { "encrypted" };
        Cursor cursor = database.query(false, "GalleryVault", columns, BaseColumns._ID + " =?", selectionArgs, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            int index = cursor.getInt(cursor.getColumnIndex("encrypted"));
            LogHelper.log("CAT_GALLERY_VAULT", 1, "Database : is media file encrypted : mediaId"+mediaId+" result"+index);
            if (1 == index) {
                result = true;
            }
        }
        if (cursor != null) cursor.close();
        return result;
    }
    /**
     * True only for a stored 0, so for a missing row both this and isEncrypted return false.
     */
    static boolean isDecrypted(long mediaId) {
        boolean result = false;
        String[] selectionArgs = { String.valueOf(mediaId) };
        String[] columns = { "encrypted" };
        Cursor cursor = database.query(false, "GalleryVault", columns, BaseColumns._ID + " =?", selectionArgs, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            int index = cursor.getInt(cursor.getColumnIndex("encrypted"));
            LogHelper.log("CAT_GALLERY_VAULT", 1, "Database : is media file decrypted: mediaId"+mediaId+" result"+index);
            if (0 == index) {
                result = true;
            }
        }
        if (cursor != null) cursor.close();
        return result;
    }
    /**
     * Writes 1 for true and 0 for false, the two values the checks above test; nothing changes if
     * no row has this _id.
     */
    static void setEncrypted(long mediaId, boolean encrypted) {
        int state;
        if (encrypted)
            state = 1;
        else
            state = 0;
        String[] selectionArgs = { String.valueOf(mediaId) };
        ContentValues contentValues = new ContentValues();
        contentValues.put("encrypted", state);
        database.update("GalleryVault", contentValues, BaseColumns._ID + " =?", selectionArgs);
    }

    /**
     * Passes the GalleryVault table copy involving the given wrapper to copyTable; any exception
     * is logged and turned into false, otherwise true.
     */
    static boolean migrateOldTable(Context context, DatabaseWrapper wrapper) {
        boolean returnValue = true;
        try {
            database.copyTable(context, wrapper, "GalleryVault", true);
        } catch (Exception e) {
            LogHelper.logException("CAT_GALLERY_VAULT", 5, "Error while copying old table", e);
            returnValue = false;
        }

        return returnValue;
    }

}
