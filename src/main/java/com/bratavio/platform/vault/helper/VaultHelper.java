package com.bratavio.platform.vault.helper;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.bratavio.lib.version.DateTimeUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.playservices.jobs.JobRequest;
import com.bratavio.platform.playservices.jobs.JobSchedulerHelper;
import com.bratavio.platform.vault.receivers.VaultAlarmReceiver;
import com.bratavio.platform.vault.services.VaultGcmTaskService;
import com.bratavio.platform.vault.services.VaultJobService;
import com.bratavio.platform.vault.ui.intruder.PromotionalCardFragment;

/**
 * Includes all functional helpers related to Vault
 */
public class VaultHelper {

    /**
     * Register alarm for Vault card and save its trigger time
     */
    public static void registerAlarm() {
        // Saved only after scheduling. When the computed time has already passed, registerAlarm
        // fires the card at once, and this write then follows the removal done in onTriggerFired.
        LogHelper.log("VAULT", 3, "VaultHelper : registerAlarmForVaultCard()");

        // Schedule new Alarm
        long triggerTime = DateTimeUtils.triggerTimeMillis(8, 9, 0, 0);
        registerAlarm(triggerTime);

        // Save the trigger time in preference
        SecurePrefs.putLong2(ApplicationManager.getAppContext(), "Mobsec",
                "KEY_VAULT_TRIGGER_TIME", triggerTime);
    }

    /**
     * Register alarm for Vault card for the specified trigger time
     */
    public static void registerAlarm(long triggerTime) {
        LogHelper.log("VAULT", 3, "VaultHelper : Register alarm for : " + triggerTime);

        // Milliseconds left until the trigger. For example, a trigger 3600000 ms from now gives a
        // latency of 3600000.
        long latency = triggerTime - System.currentTimeMillis();

        // A trigger time that is now or already past fires the card at once, so no job is ever
        // queued with a zero or negative latency.
        if (latency <= 0) {
            onTriggerFired();
        } else {
            Context context = ApplicationManager.getInstance().getContext();

            // 726 is the job id of the Vault card trigger
            JobRequest requestBuilder;
            // Lollipop and above use VaultJobService and older devices use VaultGcmTaskService.
            // Both run under id 726, which their runnables check before firing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                requestBuilder = new JobRequest(726,
                        new ComponentName(context, VaultJobService.class));
            } else {
                // Only this branch sets a maximum latency. With a latency of 3600000 ms, the task
                // may run up to 4500000 ms from now.
                requestBuilder = new JobRequest(726,
                        new ComponentName(context, VaultGcmTaskService.class));
                // allow up to 15 minutes beyond the latency
                requestBuilder.setMaxLatency(latency + 900000L);
            }
            // The broadcast goes to VaultAlarmReceiver, which also ends in onTriggerFired, so
            // every route does the same work.
            requestBuilder.setPendingIntent(PendingIntent.getBroadcast(context, 0,
                    new Intent(context, VaultAlarmReceiver.class), 0));
            requestBuilder.setTriggerTime(triggerTime);
            // The minimum latency keeps the job from running before triggerTime.
            requestBuilder.setMinLatency(latency);
            requestBuilder.setFlags(0);
            JobSchedulerHelper.schedule(context, requestBuilder);
        }
    }

    /**
     * Process trigger for vault card
     */
    public static void onTriggerFired() {
        // Add promo card for vault
        addPromoCard();
        // Remove preference used for storing the trigger time
        SecurePrefs.remove2(ApplicationManager.getAppContext(), "Mobsec",
                "KEY_VAULT_TRIGGER_TIME");
    }

    /**
     * Add promo card for vault
     */
    private static void addPromoCard() {
        LogHelper.log("VAULT", 3, "VaultCardReceiver: Add Vault promo card");

        // Add promotional card
        DashboardCardManager.getInstance().addCard(PromotionalCardFragment.class, 52);
    }

    /**
     * Get the current selection for capturing intruder image through vault
     * utility
     * 
     * @return boolean : True if enabled, else false
     * 
     */
    public static boolean isCaptureIntruderImageEnabled() {
        // Defaults to true, so capture stays on until false is stored.
        return SecurePrefs.getBoolean2(ApplicationManager.getAppContext(), "Mobsec",
                "KEY_CAPTURE_INTRUDER_IMAGE", true);
    }

    /**
     * Get the current intruder image count
     * 
     * @return int : number of intruder images
     * 
     */
    public static int getIntruderImageCount() {
        // Returns 0 when no count has been stored yet.
        return SecurePrefs.getInt2(ApplicationManager.getAppContext(), "Mobsec",
                "KEY_INTRUDER_IMAGE_COUNT", 0);
    }

    /**
     * Set the current intruder image count
     */
    public static void setIntruderImageCount(int count) {
        // The count is stored as given, with no range check.
        SecurePrefs.putInt2(ApplicationManager.getAppContext(), "Mobsec",
                "KEY_INTRUDER_IMAGE_COUNT", count);
    }
}
