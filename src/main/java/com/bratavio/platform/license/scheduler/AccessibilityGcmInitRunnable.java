/*
 * Runs on its own thread when the GCM task service reinitializes its tasks. It re-arms the Monday
 * alarm only if the accessibility notification flag is set and fewer than 10 runs have been
 * counted.
 */
package com.bratavio.platform.license.scheduler;

import android.os.Process;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.platform.ApplicationManager;

class AccessibilityGcmInitRunnable implements Runnable {

    final AccessibilityGcmTask task;
    AccessibilityGcmInitRunnable(AccessibilityGcmTask job) {
        this.task = job;
    }

    @Override
    public void run() {

        // Background priority keeps the prefs reads and rescheduling from competing with
        // foreground work.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        LogHelper.log("DASHBOARD", 3, "AccessibilityGcmTaskService  :Processing GCM onInitializeTasks()");
        boolean isAdded = SecurePrefs.getBoolean2(ApplicationManager.getAppContext(), "Mobsec", "PREF_ACCESS_NOTFN", false);
        // The default of 10 treats a missing count as used up, so nothing is scheduled until a
        // count is stored.
        int count = SecurePrefs.getInt2(ApplicationManager.getAppContext(), "Mobsec", "PREF_ACCESS_NOTFN_COUNT", 10);
        if (isAdded && count < 10) {
            AccessibilityGcmTask.scheduleAlarm();
        }
    }
}
