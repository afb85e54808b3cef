package com.bratavio.platform.vault.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.vault.helper.VaultHelper;

/**
 * Receiver to receive vault alarm
 */
public class VaultAlarmReceiver extends BroadcastReceiver {

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReceive(Context context, Intent alarmIntent) {
        // Ends in the same call as the scheduled jobs: it adds the promo card and clears the saved
        // trigger time.
        LogHelper.log("VAULT", 3, "VaultAlarmReceiver : Vault Alarm after 8 days activated");
        // to process trigger received for vault
        VaultHelper.onTriggerFired();
    }
}
