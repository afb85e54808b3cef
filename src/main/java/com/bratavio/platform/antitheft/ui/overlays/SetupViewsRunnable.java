/*
 * Runnable that calls bindViews on the PasswordOverlay given to it; initDialog passes it to
 * postToMain after choosing the mode.
 */
package com.bratavio.platform.antitheft.ui.overlays;

/**
 * <p>
 * setup views runnable
 * </p>
 */
class SetupViewsRunnable implements Runnable{

    final PasswordOverlay owner;

    SetupViewsRunnable(PasswordOverlay activity) {
        owner = activity;
    }

    @Override
    public void run() {
        owner.bindViews();
    }
}
