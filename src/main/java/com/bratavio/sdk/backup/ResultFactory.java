package com.bratavio.sdk.backup;

import com.bratavio.sdk.backup.model.BackupResult;

/**
 * This provides utility to create different types of {@link BackupResult} for different case.
 *
 */
public class ResultFactory {

// ------------------------------------------------------------------------------------------
// Creational
// ------------------------------------------------------------------------------------------

    /**
     * Creates a simple {@link BackupResult} based on params provided.
     * 
     * @param operation type.
     * @param dataType for which status is intended.
     * @param status of operation.
     * @param errorCode of operation.
     */
    public static BackupResult createSimpleResult(int operation, int dataType, int status, int errorCode) {
        // The skipped count is left at whatever BackupResult starts with. Use createResult when it
        // must be set.
        BackupResult backupResult = new BackupResult( operation, dataType );
        backupResult.setStatus( status );
        backupResult.setErrorCode( errorCode );
        return backupResult;
    }

    /**
     * Creates a {@link BackupResult} based on params provided.
     * 
     * @param operation type.
     * @param dataType for which status is intended.
     * @param status of operation.
     * @param errorCode of operation.
     * @param numberSkipped in operation.
     */
    public static BackupResult createResult(int operation, int dataType, int status, int errorCode, int numberSkipped) {
        // Fields are set in the same order as in createSimpleResult, with the skipped count as the
        // only addition.
        BackupResult backupResult = new BackupResult( operation, dataType );
        backupResult.setStatus( status );
        backupResult.setErrorCode( errorCode );
        backupResult.setSkippedCount( numberSkipped );
        return backupResult;
    }
}
