package com.bratavio.platform.license.ui.activities;

import android.support.v4.app.DialogFragment;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.dialog.ButtonListener;
import com.bratavio.platform.renewal.LicenseHelper;

/**
 * Handles the buttons of the premium screen's dialog; both close the screen, the positive one
 * also opens the home intent when there is one.
 */
class PremiumDialogListener implements ButtonListener {
    final ScrPurchasePremium premium;

    PremiumDialogListener(ScrPurchasePremium premium) {
        this.premium = premium;
    }

    /**
     * The screen is finished before the home intent is started; startActivity still works within
     * this call.
     */
    @Override
    public boolean onPositiveClick(DialogFragment dialog) {

        premium.finish();

        android.content.Intent intent = LicenseHelper
                .createHomeIntent(ApplicationManager.getAppContext());

        // createHomeIntent may return null, and then only the screen is closed.
        if (null != intent) {
            premium.startActivity(intent);
        }
        return false;
    }

    /**
     * Declining also closes the premium screen and starts nothing.
     */
    @Override
    public boolean onNegativeClick(DialogFragment dialog) {
        premium.finish();
        return false;
    }
}
