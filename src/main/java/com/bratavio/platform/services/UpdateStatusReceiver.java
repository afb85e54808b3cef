/*
 * Watches for the engine-updated broadcast and passes its updateStatus extra, along with this
 * receiver, to an UpdateStatusTask on a new thread. The task then reaches the owning UpdateService
 * through the service field.
 */
package com.bratavio.platform.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratavio.lib.logging.LogHelper;

class UpdateStatusReceiver extends BroadcastReceiver {
    final UpdateService service;

    UpdateStatusReceiver(UpdateService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The action is compared ignoring case; any other action is ignored.
        if (action.equalsIgnoreCase("com.bratavio.sdk.antivirus.ACTION_ENGINE_UPDATED")) {
            LogHelper.log("UPDATE", 3, "UpdateService: UpdateStatusReceiver");
            // Defaults to -1 when the extra is missing; the task treats any value other than 1 as
            // not taken.
            int status = intent.getIntExtra("updateStatus", -1);
            // onReceive runs on the main thread, so the state update and the upload are moved off
            // it.
            Thread t = new Thread(new UpdateStatusTask(this, status));
            t.start();
        }
    }
}
