package com.bratavio.platform.settings.ui.password;

/**
 * Task to switch over to password mode.
 */
class PasswordModeRunnable implements Runnable {

    /**
     * Reference to outer {@link FingerprintTimerTask} class.
     */
    final FingerprintTimerTask task;

    /**
     * Constructor of {@link PasswordModeRunnable}.
     * @param fingerprintTimerTask {@link FingerprintTimerTask}.
     */
    PasswordModeRunnable(FingerprintTimerTask fingerprintTimerTask) {
        task = fingerprintTimerTask;
    }

    @Override
    public void run() {
        // Passes true so the keyboard is requested on the field after a short delay instead of
        // through the window's soft input mode.
        task.fragment.showPasswordInput(true);

    }

}
