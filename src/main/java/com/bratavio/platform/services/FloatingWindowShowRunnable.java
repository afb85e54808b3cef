package com.bratavio.platform.services;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.floatingwindow.ui.homescreen.HomescreenDisplay;

class FloatingWindowShowRunnable implements Runnable {
    final FloatingWindowService owner;

    FloatingWindowShowRunnable(FloatingWindowService owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.isRunning()) {
            HomescreenDisplay.start(ApplicationManager.getAppContext());
        }
    }
}
