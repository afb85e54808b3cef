package com.bratavio.sdk.antivirus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Alarm fallback of the scheduled signature update (the pending intent of job 527): starts an
 * update when the SDK is set up.
 */
public class UpdateTimerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (AntivirusSdk.initialized) {
            new Thread(new UpdateRunnable(null)).start();
        }
    }
}
