/*
 * When run, this first cancels the host fragment's timers and then has the fragment handle the
 * update result.
 */
package com.bratavio.platform.license.ui.registration;

class ActivityInitRunnable implements Runnable {

    final UserDetailsFragment host;

    ActivityInitRunnable(UserDetailsFragment userDetailsFragment) {
        host = userDetailsFragment;
    }

	@Override
	public void run() {
        host.cancelTimers();
        host.handleUpdateResult();
	}
	
}
