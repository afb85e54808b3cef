package com.bratavio.platform.services;

class ServiceStartRunnable implements Runnable {
    final OptimizationService owner;

    ServiceStartRunnable(OptimizationService owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.runLeastUsedAppsAlgo(null);
    }
}
