/*
 * Thread that runs checkForegroundApp on the overlay held by its ResumeOverlayRunnable, away from
 * the caller's thread.
 */
package com.bratavio.platform.antitheft.ui.overlays;

class ScanThread extends Thread {
    final ResumeOverlayRunnable controller;

    ScanThread(ResumeOverlayRunnable controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.overlay.checkForegroundApp();
    }
}
