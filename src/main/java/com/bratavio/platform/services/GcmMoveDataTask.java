/*
 * Runnable that handles one GCM task at background thread priority (10). It parses the task's tag
 * as a decimal event id and passes it to MoveDataManager.handleEvent, so tag "7" becomes event 7.
 */
package com.bratavio.platform.services;

import android.os.Process;

import com.google.android.gms.gcm.TaskParams;
import com.bratavio.platform.movetosdcard.backend.MoveDataManager;

class GcmMoveDataTask implements Runnable {
    final MoveDataGcmService service;
    final TaskParams gcmTask;

    GcmMoveDataTask(MoveDataGcmService moveDataGcmService, TaskParams gcmTask) {
        service = moveDataGcmService;
        this.gcmTask = gcmTask;
    }

    @Override
    public void run() {
        Process.setThreadPriority(10);
        // A null or non-numeric tag makes parseInt throw NumberFormatException before any event is
        // handled.
        int iEventID = Integer.parseInt(gcmTask.getTag());
        MoveDataManager.handleEvent(iEventID);
    }
}
