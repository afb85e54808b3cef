/*
 * Runs on the UI thread once the timeout timer task fires, and has the user-details fragment that
 * owns that task handle the update result.
 */
package com.bratavio.platform.license.ui.registration;

class UserDetailsTimerRunnable implements Runnable {

    final UserDetailsTimerTask host;

    UserDetailsTimerRunnable(UserDetailsTimerTask userDetailsTimerTask) {
        host = userDetailsTimerTask;
    }

    @Override
    public void run() {

        host.host.handleUpdateResult();
    }
}
