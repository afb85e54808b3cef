/*
 * Runnable that makes the overlay's fingerprint icon visible when run.
 */
package com.bratavio.platform.antitheft.ui.overlays;

import android.view.View;

class ShowViewRunnable implements Runnable {
    final PhoneAtFullScreenBlockOverlay overlay;

    ShowViewRunnable(PhoneAtFullScreenBlockOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public void run() {
        // The icon may not be assigned yet, so a null field is skipped.
        if (null != overlay.mFingerprintIcon)
            overlay.mFingerprintIcon.setVisibility(View.VISIBLE);
    }

}
