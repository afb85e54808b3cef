package com.bratavio.platform.rdm.push;

import com.bratavio.java.deviceapi.PushEntry;
import com.bratavio.platform.rdm.push.database.PushDatabase;

/**
 * Records a push request that is not carried out: it is stored as FAILED with its error code, so
 * that its result is reported to the server with the other finished requests.
 */
class AlarmEventRecorder {

    AlarmEventRecorder(String requestToken, int errorCode, String requestType) {
        PushEntry entry = new PushEntry(requestType, null, requestToken, PushStatus.FAILED,
                System.currentTimeMillis());
        entry.setErrorCode(String.valueOf(errorCode));
        PushDatabase.getInstance().insert(entry);
    }
}
