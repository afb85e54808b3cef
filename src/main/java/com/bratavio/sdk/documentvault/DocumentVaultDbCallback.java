/*
 * Creates the DocumentVault table schema when DatabaseWrapper builds a new database.
 */
package com.bratavio.sdk.documentvault;

import com.bratavio.lib.database.DatabaseListener;
import com.bratavio.lib.database.DatabaseWrapper;

class DocumentVaultDbCallback implements DatabaseListener {

    @Override
    public void onCreate(DatabaseWrapper databaseWrapper) {
        // "if not exists" lets this statement run again without error when the table is already
        // there.
        String CREATE_TABLE = "CREATE TABLE if not exists DocumentVault ( _id INTEGER PRIMARY KEY AUTOINCREMENT, fileName TEXT, fileType TEXT, originalPath TEXT, vaultPath TEXT, dateModified LONG, mimeType TEXT, fileSize LONG, encryptedSize LONG );";

        databaseWrapper.execSQL(CREATE_TABLE);
    }

    /**
     * Empty: no migration is defined for version changes.
     */
    @Override
    public void onUpgrade(DatabaseWrapper databaseWrapper, int oldVersion, int newVersion) {

    }
}
