/*
 * Broadcast receiver that hands every intent it receives, unchanged, with its context to
 * AppAccessManager.handleIntruderIntent.
 */
package com.bratavio.sdk.appaccess;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class AppAccessUnlockReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppAccessManager.handleIntruderIntent(context, intent);
    }
}
