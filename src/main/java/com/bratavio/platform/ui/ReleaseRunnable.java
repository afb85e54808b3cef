/*
 * Calls postDismiss on the given OverlayWindow when run, then clears its reference to it.
 */
package com.bratavio.platform.ui;

final class ReleaseRunnable implements Runnable {
    private OverlayWindow task;
    
    public ReleaseRunnable(OverlayWindow t) {
        this.task = t;
    }
    
    @Override
    public void run() {
        task.postDismiss();
        task = null;
    }
}
