package com.bratavio.platform.services;

import com.bratavio.platform.floatingwindow.ui.homescreen.HomescreenDisplay;

class FloatingWindowHideRunnable implements Runnable {
    final FloatingWindowService owner;

    FloatingWindowHideRunnable(FloatingWindowService owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (!owner.isRunning()) {
            HomescreenDisplay.stop();
        }
    }
}
