/*
 * Puts the document vault behind one static initialized flag, so each vault operation is a guard
 * check followed by a single call into DocumentVaultController. init starts the controller once; a
 * repeated init only logs and returns. shutdown clears the flag and then releases the controller,
 * so a later init starts it afresh. recreateTable goes straight to DocumentVaultDao.
 */
package com.bratavio.sdk.documentvault;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.file.StorageException;
import com.bratavio.lib.logging.LogHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Static entry point to the document vault. Every method except init and recreateTable throws
 * IllegalStateException until init has completed.
 */
public class DocumentVaultManager {
    /**
     * Set only after DocumentVaultController.init returns, so if that call throws the flag stays
     * false and init can be tried again.
     */
    private static boolean initialized = false;

    public static void init(Context context, DocumentVaultConfig config) {
        if (initialized) {
            // The context and config passed to a repeated call are ignored; the controller keeps
            // the setup from the first successful init.
            LogHelper.log("DOCUMENT_VAULT_SDK", 1, "DocumentVaultManager::init: already initialized.");
            return;
        }

        DocumentVaultController.init(context, config);
        initialized = true;
    }

    public static void shutdown() {
        if (!initialized) {
            throw new IllegalStateException("SDK not initialized");
        }
        // The flag drops before release runs, so even if release throws, further calls are
        // rejected and init will start the controller again.
        initialized = false;
        DocumentVaultController.release();
    }

    public static String getVersion() {
        if (!initialized) {
            throw new IllegalStateException("SDK not initialized");
        }
        return DocumentVaultController.getRestorePath(false);
    }

    public static int getDocumentCount() {
        if (!initialized) {
            throw new IllegalStateException("SDK not initialized");
        }
        return DocumentVaultController.getVaultFileCount();
    }

    public static List<DocumentVaultFile> getDocuments() {
        if (!initialized) {
            throw new IllegalStateException("SDK not initialized");
        }
        return DocumentVaultController.getVaultFiles();
    }

    /**
     * The int result comes straight from the controller, and its StorageException passes through
     * to the caller.
     */
    public static int removeDocument(DocumentVaultFile documentVaultFile) throws StorageException {
        if (!initialized) {
            throw new IllegalStateException("SDK not initialized");
        }
        return DocumentVaultController.removeFromVault(documentVaultFile);
    }

    public static int copyDocument(DocumentVaultFile documentVaultFile) throws StorageException, IOException {
        if (!initialized) {
            throw new IllegalStateException("SDK not initialized");
        }
        return DocumentVaultController.restoreFile(documentVaultFile);
    }

    public static String getDocumentText(DocumentVaultFile documentVaultFile) throws StorageException, IOException {
        if (!initialized) {
            throw new IllegalStateException("SDK not initialized");
        }
        return DocumentVaultController.shareFile(documentVaultFile);
    }

    public static ArrayList<Uri> extractUris(Intent intent) {
        if (!initialized) {
            throw new IllegalStateException("SDK not initialized");
        }
        return DocumentVaultController.retrieveIntentUris(intent);
    }

    /**
     * Without a guard it works before init and after shutdown, using only the caller's context,
     * wrapper and table name.
     */
    public static void recreateTable(Context context, DatabaseWrapper databaseWrapper, String tableName) {
        DocumentVaultDao.recreateTable(context, databaseWrapper, tableName);
    }

    public static void sync() {
        if (!initialized) {
            throw new IllegalStateException("SDK not initialized");
        }
        DocumentVaultController.deleteSharedFolder();
    }

    public static int importFile(File resource) throws StorageException, IOException {
        if (!initialized) {
            throw new IllegalStateException("SDK not initialized");
        }
        return DocumentVaultController.importFile(resource);
    }

    public static int importUri(Uri uri) throws StorageException, IOException {
        if (!initialized) {
            throw new IllegalStateException("SDK not initialized");
        }
        return DocumentVaultController.importUri(uri);
    }

    /**
     * Like sync, clear returns nothing and declares no checked exceptions, unlike the import,
     * remove and copy calls.
     */
    public static void clear() {
        if (!initialized) {
            throw new IllegalStateException("SDK not initialized");
        }
        DocumentVaultController.deleteAllFilesInVault();
    }
}
