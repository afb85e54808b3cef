/*
 * Opens the storage summary screen when the storage action is broadcast and ignores all other
 * actions.
 */
package com.bratavio.platform.storage.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.storage.ui.activities.ScrStorageSummary;

public class StorageActionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling equals on the constant means a null action does not throw.
        if("com.bratavio.platform.ACTION_STORAGE".equals(intent.getAction())) {
            LogHelper.log("GENERAL", 1, "StorageActionReceiver : onReceive");
            Intent summaryIntent = new Intent(context, ScrStorageSummary.class);
            // A receiver's context is not an activity, so a new task is required. SINGLE_TOP
            // reuses the screen if it is already on top.
            summaryIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            summaryIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(summaryIntent);
        }
    }
}
