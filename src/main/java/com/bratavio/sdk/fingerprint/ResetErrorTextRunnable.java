/*
 * Restores the error TextView after an error was shown. With showHint it shows the hint string in
 * the hint color; otherwise it clears the text and hides the view. Any exception, such as from a
 * null context or TextView, is only logged.
 */
package com.bratavio.sdk.fingerprint;

import android.util.Log;
import android.view.View;

import com.bratavio.lib.logging.LogHelper;

class ResetErrorTextRunnable implements Runnable {
    final HideErrorRunnable owner;
    ResetErrorTextRunnable(HideErrorRunnable hideErrorRunnable) { owner = hideErrorRunnable; }
    public void run() {
        try{
            if(owner.helper.showHint) {
                owner.helper.errorText.setTextColor(
                        owner.helper.context.getResources().getColor(FingerprintColors.hint_color, null));
                owner.helper.errorText.setText(FingerprintStrings.fingerprint_hint);
            }else{
                owner.helper.errorText.setText("");
                owner.helper.errorText.setVisibility(View.GONE);
            }
        }catch (Exception e){
            LogHelper.logException(FingerprintHelper.LOG_LABEL_GENERAL, Log.DEBUG,"FingerprintHelper : error in mResetErrorTextRunnable ",e);

        }

    }
}
