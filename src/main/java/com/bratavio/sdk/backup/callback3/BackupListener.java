package com.bratavio.sdk.backup.callback3;

import com.bratavio.sdk.backup.model.BackupResult;

/**
 * Every listener must also implement decide, because it extends BackupDecider.
 */
public interface BackupListener extends BackupDecider {

    /**
     * deviceSizeChange is an int here, while BackupResult keeps the size gain as a long.
     */
    void onProgress(int total, int deviceSizeChange, int operationType);

    void onResult(BackupResult backupResult, int operationType);

    void setProgressStep(int step);

    void setProgressOffset(int offset);
}
