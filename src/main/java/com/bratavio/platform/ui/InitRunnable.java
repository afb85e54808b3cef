package com.bratavio.platform.ui;

import android.os.Bundle;

final class InitRunnable implements Runnable {
    private OverlayWindow activity;

    public InitRunnable(final OverlayWindow activity1) {
        this.activity = activity1;
    }

    @Override
    public void run() {
        activity.onWindowCreate(new Bundle());
        activity.onWindowShowing();
        activity.onWindowShown();
        activity.postShow();
    }
}
