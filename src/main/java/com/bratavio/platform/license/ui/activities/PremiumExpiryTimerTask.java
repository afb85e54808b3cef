package com.bratavio.platform.license.ui.activities;

import java.util.TimerTask;

/**
 * Timer task that, unless the premium screen is finishing, dismisses its progress dialog and
 * shows the error dialog.
 *
 *
 */
class PremiumExpiryTimerTask extends TimerTask {
    final ScrPurchasePremium premium;

    PremiumExpiryTimerTask(ScrPurchasePremium premium) {
        this.premium = premium;
    }

    /**
     * Skips both dialog calls once the premium screen is finishing, so no dialog is shown on a
     * closing screen.
     */
    @Override
    public void run() {
        if (premium.isFinishing()) {
            return;
        }

        premium.dismissProgressDialog();
        premium.showRenewErrorDialog();
    }

}
