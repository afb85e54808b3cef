package com.bratavio.platform.settings.ui.password;

import java.util.TimerTask;

import com.bratavio.lib.logging.LogHelper;

class FingerprintTimerTask extends TimerTask {
    final EnterPasswordFragment fragment;

    FingerprintTimerTask(EnterPasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        LogHelper.log("SETTINGS", 1, "DlgFrgEnterPassword::Fingerprint Timer is finished.");
        // Cleared before the attachment check, so the reference is dropped even when the screen is
        // already gone.
        this.fragment.progressTimer = null;
        // TimerTask runs on the timer's thread, so UI work is posted to the main thread.
        if (this.fragment.getActivity() == null || this.fragment.isDetached()) {
            LogHelper.log("SETTINGS", 1, "DlgFrgEnterPassword screen finished.");
        } else {
            this.fragment.getActivity().runOnUiThread(new PasswordModeRunnable(this));
        }
    }
}
