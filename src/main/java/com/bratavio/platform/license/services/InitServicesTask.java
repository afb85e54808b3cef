package com.bratavio.platform.license.services;

/**
 * Background start-up work of LicenseInitializeService: brings the stored licence state up to the
 * installed version, then stops the service.
 */
class InitServicesTask implements Runnable {
    final LicenseInitializeService service;

    InitServicesTask(final LicenseInitializeService service) {
        this.service = service;
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(10);
        LicenseInitializeService.initializeLicenseState();
        service.stopSelf();
    }
}
