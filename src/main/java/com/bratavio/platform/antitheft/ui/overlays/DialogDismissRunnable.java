/*
 * Runnable that calls setupOptionsList on the ForgotPinOptionsOverlay it was built with.
 */
package com.bratavio.platform.antitheft.ui.overlays;

class DialogDismissRunnable implements Runnable {
    final ForgotPinOptionsOverlay host;

    DialogDismissRunnable(ForgotPinOptionsOverlay host) {
        this.host = host;
    }

    @Override
    public void run() {
        host.setupOptionsList();
    }

}
