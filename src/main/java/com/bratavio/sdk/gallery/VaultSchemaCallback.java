/*
 * Schema callback for the vault database: onCreate builds the GalleryVault table with an
 * autoincrementing _id key plus the text, date, size, type, location and encrypted columns that
 * VaultDatabase reads and writes, while onUpgrade applies no change when the version differs.
 */
package com.bratavio.sdk.gallery;

import com.bratavio.lib.database.DatabaseListener;
import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.logging.LogHelper;

final class VaultSchemaCallback implements DatabaseListener {

    @Override
    public void onCreate(DatabaseWrapper db) {
        String STORAGE_TABLE_CREATE_SQL = 
                "create table if not exists GalleryVault ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "bucketId TEXT, " +
                "bucketName TEXT, " +
                "displayName TEXT, " +
                "LockFilePath TEXT, " +
                "thumbPath TEXT, " +
                "originalPath TEXT, " +
                "mimeType TEXT, " +
                
                "dateAdded LONG, " +
                "dateModified LONG, " +
                
                "size LONG, " +
                
                "dateTaken LONG, " + 
                "type INTEGER, " + 
                "orientation INTEGER, " + 
                "latitude DOUBLE, " +
                "longitude DOUBLE, " +
                "encrypted INTEGER " + 
                ");";
        // Because of "if not exists", a repeat call leaves an existing table as it is; a failure
        // is only logged, so the table stays absent for later queries.
        try {

              db.execSQL(STORAGE_TABLE_CREATE_SQL);

        } catch (Exception ex) {
              LogHelper.logException("CAT_GALLERY_VAULT", 5, "Error while creating DB", ex);
        }
    }

    @Override
    public void onUpgrade(DatabaseWrapper db, int oldVersion, int newVersion) {
    }
}
