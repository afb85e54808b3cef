/*
 * Maps restore task progress for stages 2 and 3 into one percentage from 0 to 89, reported to a
 * BackupListener under the scan ID given at construction with phase code 12.
 */
package com.bratavio.sdk.backup;

import com.bratavio.sdk.backup.callback3.BackupListener;
import com.bratavio.sdk.backup.callback.BackupLogger;

/**
 * Helper class to map task progress to the restore listener's progress.
 * restore progress = task progress * MultiplyFactor + SummandFactor
 *                  Multiplyer      Summand     Max Progress
 * Stage 2          5/100           0           5
 * Stage 3          84/100          5           89
 */

class SecondaryProgressAdapter implements BackupLogger {

    final RestoreCore owner;
    final int scanId;
    final BackupListener listener;

    SecondaryProgressAdapter(RestoreCore instance, int scanId, BackupListener listener)
    {
        this.owner = instance;
        this.scanId = scanId;
        this.listener = listener;
    }

    @Override
    public void logEvent(int operationId, int code, long current, long total) {

    }

    @Override
    public void logEvent(int id, long total, long current)
    {
        switch (id)
        {
            case 2:
                // Integer division truncates, e.g. current 1 of total 2 gives 5*1/2 = 2; a total
                // of 0 throws ArithmeticException.
                int percentComplete = (int) ((5L * current) / total);
                listener.onProgress(scanId, 12, percentComplete);
                break;

            case 3:
                // At current == total this reaches 84 + 5 = 89; any other id falls to default and
                // is ignored.
                percentComplete = (int) ((84L * current) / total) + 5;
                listener.onProgress(scanId, 12, percentComplete);
                break;

            default:
                break;
        }
    }
}
