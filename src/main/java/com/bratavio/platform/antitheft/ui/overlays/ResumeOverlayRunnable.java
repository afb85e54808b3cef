package com.bratavio.platform.antitheft.ui.overlays;

/**
 * Posted one second after a call is placed from the block screen. The foreground check sleeps
 * while it waits for a trusted app, so it runs on its own ScanThread and not on the UI thread.
 */
class ResumeOverlayRunnable implements Runnable {

    final PhoneAtFullScreenBlockOverlay overlay;

    ResumeOverlayRunnable(PhoneAtFullScreenBlockOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public void run() {
        new ScanThread(this).start();
    }
}
