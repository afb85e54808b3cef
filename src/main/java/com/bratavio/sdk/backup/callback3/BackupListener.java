/*
 * Extends the decision callback with progress and result notifications, plus setters that tune how
 * progress is stepped and offset.
 */
package com.bratavio.sdk.backup.callback3;

import com.bratavio.sdk.backup.model.BackupResult;

public interface BackupListener extends BackupDecider {

    void onProgress(int backupType, int operationStage, int progress);

    void onResult(BackupResult backupResult, int progress);

    void setProgressStep(int step);

    void setProgressOffset(int offset);
}
