/*
 * Runs on its own thread when task initialization begins, lowering its priority to background and
 * then registering the promo card alarm through UninstallProtectionHelper.
 */
package com.bratavio.platform.settings.services;

import android.os.Process;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.settings.backend.UninstallProtectionHelper;

class InitTasksRunnable implements Runnable {

    final GlobalSettingsGcmTaskService service;

    InitTasksRunnable(GlobalSettingsGcmTaskService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // Background priority keeps the alarm registration from competing with foreground threads.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        LogHelper.log("SETTINGS", 3,
                "GlobalSettingsGcmTaskService::onInitializeTasks:run().");
        UninstallProtectionHelper.registerPromoCardAlarm();
    }
}
