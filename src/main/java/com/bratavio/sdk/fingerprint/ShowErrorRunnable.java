/*
 * Shows a message in the warning color on the helper's error TextView. It then schedules the
 * helper's shared reset runnable to restore the text and icon 1.5 seconds later.
 */
package com.bratavio.sdk.fingerprint;

import android.util.Log;
import android.view.View;

import com.bratavio.lib.logging.LogHelper;

class ShowErrorRunnable implements Runnable {
    final FingerprintHelper helper;
    final CharSequence message;

    ShowErrorRunnable(FingerprintHelper helper, CharSequence message) {
        this.helper = helper;
        this.message = message;
    }

    public void run() {
        try {
            helper.errorText.setVisibility(View.VISIBLE);
            helper.errorText.setText(message);
            helper.errorText.setTextColor(
                    helper.context.getResources().getColor(FingerprintColors.warning_color, null));
            // Removing the pending reset first means repeated errors restart the 1500 ms timer,
            // instead of an earlier reset clearing the newer message.
            helper.errorText.removeCallbacks(helper.resetRunnable);
            helper.errorText.postDelayed(helper.resetRunnable, 1500);
        }catch (Exception e){
            LogHelper.logException(FingerprintHelper.LOG_LABEL_GENERAL, Log.DEBUG,"FingerprintHelper : error in showError ",e);

        }
    }

}
