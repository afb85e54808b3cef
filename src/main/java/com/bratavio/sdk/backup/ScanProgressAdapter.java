/*
 * Turns stage-numbered progress events from a backup task into one overall percentage for a
 * BackupListener, always reporting under the listener ID given at construction.
 */
package com.bratavio.sdk.backup;

import com.bratavio.sdk.backup.callback3.BackupListener;
import com.bratavio.sdk.backup.callback.BackupLogger;

// Helper class to map task progress to the backup listener's progress.
// Progress = task progress * MultiplyFactor + SummandFactor
//                  Multiplyer      Summand     Max Progress
// Stage 0          55/100          0           55
// Stage 1          20/100          55          75
// Stage 4          24/100          75          99

class ScanProgressAdapter implements BackupLogger {

    final BackupListener reporter;
    final BackupCore outer;
    final int listenerID;

    ScanProgressAdapter(BackupCore outer,BackupListener listener, int listenerID)
    {
        this.outer = outer;
        this.reporter = listener;
        this.listenerID = listenerID;
    }

    @Override
    public void logEvent(int operationId, int code, long current, long total) {

    }

    @Override
    public void logEvent(int id, long total, long current)
    {
        int percentComplete;

        switch (id)
        {
            case 0:
                // The multiplication is done as long before dividing so the fraction survives,
                // e.g. current 30 of total 60 gives 55*30/60 = 27; a total of 0 makes this
                // division throw ArithmeticException.
                percentComplete = (int) ((55L * current) / total);
                reporter.onProgress(listenerID, 8, percentComplete);
                break;

            case 1:
                // Example: current 50 of total 100 gives 20*50/100 + 55 = 65, reported with phase
                // code 7 rather than stage 0's 8.
                percentComplete = (int) ((20L * current) / total) + 55;
                reporter.onProgress(listenerID, 7, percentComplete);
                break;

            case 4:
                // At current == total this reaches 24 + 75 = 99; other stage ids fall to default
                // and report nothing.
                percentComplete = (int) ((24L * current) / total) + 75;
                reporter.onProgress(listenerID, 7, percentComplete);
                break;

            default:
                break;
        }
    }
}
