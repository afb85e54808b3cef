/*
 * Receives a broadcast and, whatever its action, calls CallBlockManager.onJobStarted without
 * reading the context or the intent.
 */
package com.bratavio.platform.callblockui.ui.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratavio.platform.callblockui.ui.CallBlockManager;

public class SpamSmsAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        CallBlockManager.onJobStarted();
    }
}
