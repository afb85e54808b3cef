/*
 * Runs a GCM task identified by its numeric tag; only job id 726, the Vault card trigger, calls
 * VaultHelper.onTriggerFired, and any other id does nothing.
 */
package com.bratavio.platform.vault.services;

import com.bratavio.platform.vault.helper.VaultHelper;

class VaultGcmRunnable implements Runnable {
    final VaultGcmTaskService service;
    final int jobId;

    VaultGcmRunnable(VaultGcmTaskService service, int jobId) {
        this.service = service;
        this.jobId = jobId;
    }

    @Override
    public void run() {
        if (726 == jobId) {
            VaultHelper.onTriggerFired();
        }
    }
}
