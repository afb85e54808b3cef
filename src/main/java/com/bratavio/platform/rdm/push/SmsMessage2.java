package com.bratavio.platform.rdm.push;

import com.bratavio.java.deviceapi.PushEntry;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.rdm.push.database.PushDatabase;

/**
 * Takes a validated push request off the receiving thread: it is stored as NOTIFIED, with its
 * mode (3 for command type "5", else 0) as the request type, for the push request handler.
 */
class SmsMessage2 extends Thread {

    private final int mode;
    private final String requestToken;

    SmsMessage2(PushCommunicationManager manager, int mode, String requestToken) {
        this.mode = mode;
        this.requestToken = requestToken;
    }

    @Override
    public void run() {
        PushDatabase db = PushDatabase.getInstance();
        if (db.findEntryByToken(requestToken) == null) {
            db.insert(new PushEntry(String.valueOf(mode), null, requestToken, PushStatus.NOTIFIED,
                    System.currentTimeMillis()));
        }
        LogHelper.log("PUSH NOTIFICATION", 3, "PushCommunicationManager: request queued, mode " + mode);
    }
}
