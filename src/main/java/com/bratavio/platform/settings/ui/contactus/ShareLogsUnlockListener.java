package com.bratavio.platform.settings.ui.contactus;

import android.view.View;
import android.widget.LinearLayout;

import com.bratavio.lib.storage.SecurePrefs;

// Five taps, each within a second of the last, turn on the share-logs option
class ShareLogsUnlockListener implements View.OnClickListener {
    final ContactUsFragment screen;
    final LinearLayout triggerView;

    ShareLogsUnlockListener(ContactUsFragment screen, LinearLayout triggerView) {
        this.screen = screen;
        this.triggerView = triggerView;
    }

    @Override
    public void onClick(View v) {
        // A timestamp of 0 makes this gap large, so the tap after an unlock starts a new count.
        if (System.currentTimeMillis() - this.screen.lastTitleClickTime < 1000) {
            this.screen.titleClickCount = this.screen.titleClickCount + 1;
            if (this.screen.titleClickCount >= 5) {
                this.screen.titleClickCount = 0;
                this.screen.lastTitleClickTime = 0;
                SecurePrefs.putBoolean(this.screen.getActivity(), "PrefGeneralSettings", "PREF_IS_SHARE_LOGS_OPTION_ENABLED", true);
                this.screen.addShareLogsItems();
                if (this.triggerView != null) {
                    // Detaching stops further taps from saving the preference and adding the items
                    // again.
                    this.triggerView.setOnClickListener(null);
                    return;
                }
                return;
            }
            // Each tap restarts the one-second window, so the limit applies between taps, not to
            // the whole run.
            this.screen.lastTitleClickTime = System.currentTimeMillis();
        } else {
            // A slow tap starts a fresh run and counts as the first of five.
            this.screen.titleClickCount = 1;
            this.screen.lastTitleClickTime = System.currentTimeMillis();
        }
    }
}
