package com.bratavio.java.deviceapi;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.rdm.push.PushStatus;
import com.bratavio.platform.rdm.push.database.PushDatabase;

import java.util.ArrayList;

/**
 * Status of the push (remote command) requests kept in the push database. PushService runs
 * checkPushDB() once at start-up (ServiceStartThread).
 */
public class PushHandlingRequestStatusHelper {

    private static final PushHandlingRequestStatusHelper INSTANCE = new PushHandlingRequestStatusHelper();

    private PushHandlingRequestStatusHelper() {
    }

    public static PushHandlingRequestStatusHelper getInstance() {
        return INSTANCE;
    }

    /**
     * A request still IN_PROGRESS at start-up was cut off when the app stopped: it is marked
     * FAILED, so it is finished like the others. NOTIFIED requests stay for their handler; finished
     * (SUCCESS/FAILED) rows stay until their result is reported to the server.
     */
    public synchronized void checkPushDB() {
        PushDatabase db = PushDatabase.getInstance();
        ArrayList<PushEntry> interrupted = db.getInProgressEntries();
        for (PushEntry entry : interrupted) {
            entry.setStatus(PushStatus.FAILED);
            db.update(entry);
        }
        LogHelper.log("PUSH NOTIFICATION", 1, "checkPushDB: interrupted " + interrupted.size()
                + ", pending " + db.getPendingEntries().size() + ", finished " + db.getFinishedEntries().size());
    }
}
