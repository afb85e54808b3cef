package com.bratavio.platform.movetosdcard.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Runs {@link MoveDataRunnable} on a new background thread when the broadcast is received.
 */

public class MoveDataAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // onReceive runs on the main thread, so the manager call is handed to its own thread.
        Thread thread = new Thread(new MoveDataRunnable(this));
        thread.start();
    }
}
