package com.bratavio.platform.services;

/**
 * Starts the respawning apps task for the optimization service.
 *
 */
class ScanTaskStarter implements Runnable {
    final OptimizationService service;

    ScanTaskStarter(OptimizationService sScanService){
        service = sScanService;
    }

    @Override
    public void run() {
        // Each run builds a new task, so every run executes its own RespawningAppsTask.
        RespawningAppsTask runningApps = new RespawningAppsTask(service);
        runningApps.execute();
    }

}
