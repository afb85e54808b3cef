/*
 * Replays a window's creation sequence on whatever thread runs it: create with an empty Bundle,
 * then showing, shown and postShow, in that fixed order.
 */
package com.bratavio.platform.ui;

import android.os.Bundle;

final class InitRunnable implements Runnable {
    private OverlayWindow activity;

    public InitRunnable(final OverlayWindow activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.onWindowCreate(new Bundle());
        activity.onWindowShowing();
        activity.onWindowShown();
        activity.postShow();
    }
}
