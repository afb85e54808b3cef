package com.bratavio.platform.scan.antivirus;

import android.widget.Toast;

import com.bratavio.platform.utils.UiUtils;

/**
 * Shows the message of a file action (e.g. a deleted threat) as a short toast; posted with a delay
 * by ScanUiHelper.showDelayedToast.
 */
final class DelayedToastTask implements Runnable {
    private final String message;

    DelayedToastTask(String message) {
        this.message = message;
    }

    @Override
    public void run() {
        UiUtils.makeToast(this.message, Toast.LENGTH_SHORT);
    }
}
