/*
 * Adds an overlay's content view to the window manager when run; postShow posts it to the
 * overlay's main-thread handler.
 */
package com.bratavio.platform.ui;

final class ShowRunnable implements Runnable {
    private OverlayWindow overlay;

    public ShowRunnable(OverlayWindow overlay) {
        this.overlay = overlay;
    }

    @Override
    public void run() {
        this.overlay.attachToWindow();
    }
}
