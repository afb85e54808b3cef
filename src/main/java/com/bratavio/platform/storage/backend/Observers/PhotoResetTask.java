/*
 * Timer task that ends PhotoContentObserver's 30-second suppression window.
 */
package com.bratavio.platform.storage.backend.Observers;

import com.bratavio.lib.logging.LogHelper;

import java.util.TimerTask;

class PhotoResetTask extends java.util.TimerTask {
    final PhotoContentObserver owner;

    /* Clears the changePending flag on timer timeout.*/
    PhotoResetTask(PhotoContentObserver input) {
        owner = input;
    }

    public void run() {
        LogHelper.log("GENERAL", 1, "PhotoContentObserver : timer reset");
        // The flag is volatile, so onChange sees this write, which is made on the timer thread.
        owner.changePending = false;
    }
}
