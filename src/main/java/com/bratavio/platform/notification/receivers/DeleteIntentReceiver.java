/*
 * Handles a broadcast carrying an integer "wrapped_identifier" extra and, for two fixed values,
 * asks the dispatcher singleton to clear every notification of one type; any other value, or an
 * intent lacking the extra, does nothing.
 */
package com.bratavio.platform.notification.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.notification.NotificationType;
import com.bratavio.platform.notification.dispatch.NotificationDispatcher;

public class DeleteIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context ctx, Intent intent) {

        //unwrap only valid intents
        if(intent != null && intent.hasExtra("wrapped_identifier")){

            // The -1 default matches neither branch below, so it can only reach the no-op path.
            int wrappedIdentifier = intent.getIntExtra("wrapped_identifier", -1);

            //delete only specific notification groups
            if(wrappedIdentifier == 999999) {

                LogHelper.log("NOTIFICATIONS", 1,
                        "[DeleteIntentReceiver: onReceive]Canceled INFORMATION notification group");

                NotificationDispatcher.getInstance().clearType(NotificationType.INFORMATION);
            }
            else if(wrappedIdentifier == 999998) {

                LogHelper.log("NOTIFICATIONS", 1,
                        "[DeleteIntentReceiver: onReceive]Canceled CARD notification group");

                NotificationDispatcher.getInstance().clearType(NotificationType.CARD);
            }
        }
    }
}
