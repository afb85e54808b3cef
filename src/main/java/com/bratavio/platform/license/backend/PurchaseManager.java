/*
 * A lazily created singleton that starts background purchase work and schedules a renewal check.
 * It keeps at most one verification task and one fetch task running; a non-null field means the
 * task is still running, and PurchaseVerifierTask sets its own field back to null when it
 * finishes. scheduleRenewalCheck sets a single one-shot alarm about two days ahead that broadcasts
 * to PurchaseAlaramReceiver, replacing any earlier one.
 */
package com.bratavio.platform.license.backend;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.os.AsyncTaskCompat;

import com.bratavio.java.license.LicenseManager2;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.FeatureFlags;
import com.bratavio.platform.license.receivers.PurchaseAlaramReceiver;
import com.bratavio.info.PurchaseInfo;

import java.util.ArrayList;
import java.util.Calendar;

public class PurchaseManager {

    private static PurchaseManager instance;
    /**
     * Package-visible so that the tasks can reset these fields; while a field is non-null, its
     * start method only logs.
     */
    PurchaseFetchTask fetchTask;
    PurchaseVerifierTask verifyTask;

    public static PurchaseManager getInstance() {
        if (instance == null) {
            instance = new PurchaseManager();
        }
        return instance;
    }

    private PurchaseManager() {

    }

    public void startVerification() {
        if (verifyTask == null) {
            verifyTask = new PurchaseVerifierTask(this);
            AsyncTaskCompat.executeParallel(verifyTask, new Void[0]);
        } else {
            LogHelper.log("PURCHASE_VERIFIER", 1,
                    "verification is already in progress");
        }
    }

    public void fetchPurchases() {
        // Fetching is skipped entirely when either the advance-paid or the advance-fp flag is on.
        if (!FeatureFlags.isAdvancePaid() && !FeatureFlags.isAdvanceFp()) {
            if (fetchTask == null) {
                fetchTask = new PurchaseFetchTask(this);
                AsyncTaskCompat.executeParallel(fetchTask, new Void[0]);
            } else {
                LogHelper.log("PURCHASE_VERIFIER", 1,
                        "Fetching is already in progress");
            }
        }
    }

    public void scheduleRenewalCheck() {
        ArrayList<PurchaseInfo> licenseList = LicenseManager2.getInstance()
                .getLicenses();
        // Nothing is scheduled when advance-paid is on or when no licenses are stored.
        if (FeatureFlags.isAdvancePaid() || licenseList == null
                || licenseList.size() == 0) {
            return;
        }

        AlarmManager alarmManager = (AlarmManager) ApplicationManager
                .getAppContext().getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(ApplicationManager.getAppContext(),
                PurchaseAlaramReceiver.class);
        // The fixed request code 1234 and the same intent give a matching PendingIntent each time,
        // so the cancel below removes an alarm set by an earlier call.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ApplicationManager
                .getAppContext(), 1234, intent, 0);

        // Two days in milliseconds: 24 * 60 * 60 * 1000 * 2 = 172,800,000.
        long time = System.currentTimeMillis() + 24 * 60 * 60 * 1000 * 2;

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Drops the seconds and milliseconds, so a target of 10:15:42.500 becomes 10:15:00.000.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE), calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), 0);
        calendar.set(Calendar.MILLISECOND, 0);
        time = calendar.getTimeInMillis();
        alarmManager.cancel(pendingIntent);
        // An RTC alarm does not wake the device; if the device is asleep at that time, it fires
        // when the device next wakes.
        alarmManager.set(AlarmManager.RTC, time, pendingIntent);
    }
}
