/*
 * Tears down an OverlayWindow on the main thread: marks it finishing, removes its view, runs the
 * dismiss and destroy hooks in that order, drops the content view, then passes the result to a
 * parent overlay if one is set.
 */
package com.bratavio.platform.ui;

final class DismissRunnable implements Runnable {
    private OverlayWindow overlay;

    public DismissRunnable(OverlayWindow overlay) {
        this.overlay = overlay;
    }

    @Override
    public void run() {
        this.overlay.finishing = true;

        this.overlay.detachFromWindow();
        this.overlay.onWindowDismissing();
        this.overlay.onWindowDismissed();
        this.overlay.onWindowDestroy();

        this.overlay.contentView = null;

        if (this.overlay.parentOverlay != null) {
            this.overlay.parentOverlay.onWindowResult(this.overlay.requestCode,
                this.overlay.resultCode, this.overlay.resultData);
        }
    }
}
