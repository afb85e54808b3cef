/*
 * Receives a broadcast that carries a PendingIntent in the "wrapped_pending_intent" extra and
 * fires it only while the license is active; otherwise the wrapped action is dropped.
 */
package com.bratavio.platform.license.receivers;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratavio.platform.license.backend.LicenseManager;

public class LicenseUnregisteredNotificationReceiver extends
        BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PendingIntent wrappedIntent = intent.getParcelableExtra("wrapped_pending_intent");
        //Make sure intent is not null and license is in active state
        if (wrappedIntent != null && LicenseManager.getInstance().isLicenseActive()) {
            try {
                // A cancelled PendingIntent throws CanceledException, which is caught so the
                // receiver ends without firing anything.
                wrappedIntent.send();
            } catch (PendingIntent.CanceledException e) {

            }
        }

    }

}
