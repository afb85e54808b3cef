/*
 * Callback that maps an operation type and a backup result to an int decision.
 */
package com.bratavio.sdk.backup.callback3;

import com.bratavio.sdk.backup.model.BackupResult;

public interface BackupDecider {
    int decide(int operationType, BackupResult backupResult);
}
