package com.bratavio.sdk.fingerprint;

/**
 * Runs 1500 ms after an error is shown. The icon reverts now and the text resets 400 ms later.
 */
class HideErrorRunnable implements Runnable {
    final FingerprintHelper helper;

    HideErrorRunnable(FingerprintHelper helper) { this.helper = helper; }

    public void run() {
        // Reset the error text and switch the icon back to the normal one.
        if (helper.errorText != null) {
            helper.errorText.postDelayed(new ResetErrorTextRunnable(this), 400);
        }
        if (helper.icon != null)
            IconAnimator.showNormalIcon(helper.icon);
    }

}
