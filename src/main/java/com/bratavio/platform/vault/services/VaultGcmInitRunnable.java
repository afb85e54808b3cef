/*
 * VaultGcmTaskService starts this runnable on a new thread when GCM initializes its tasks; it
 * lowers the thread to background priority and registers the Vault card alarm again with its
 * default trigger time.
 */
package com.bratavio.platform.vault.services;

import android.os.Process;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.vault.helper.VaultHelper;

class VaultGcmInitRunnable implements Runnable {
    final VaultGcmTaskService service;

    VaultGcmInitRunnable(VaultGcmTaskService service) {
        this.service = service;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        LogHelper.log("VAULT", 3, "VaultGcmTaskService::onRunTask:run().");
        VaultHelper.registerAlarm();
    }
}
