/*
 * Removes an overlay's view from the window manager when run, keeping its content view so a later
 * show can add it again.
 */
package com.bratavio.platform.ui;

final class HideRunnable implements Runnable {
    private OverlayWindow overlay;

    public HideRunnable(OverlayWindow overlay) {
        this.overlay = overlay;
    }

    @Override
    public void run() {
        this.overlay.detachFromWindow();
    }
}
