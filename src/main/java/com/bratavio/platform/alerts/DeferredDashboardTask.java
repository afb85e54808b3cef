package com.bratavio.platform.alerts;

/**
 * Works out the vault card off the main thread (VaultCardHelper.buildVaultCard shows it as
 * "calculating" first).
 */
class DeferredDashboardTask implements Runnable {

    @Override
    public void run() {
        VaultCardHelper.refreshVaultCard();
    }
}
