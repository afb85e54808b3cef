/*
 * A Runnable that hides the owning full-screen block overlay's fingerprint icon and logs the icon
 * reference first. The null check means a run before the icon is bound does nothing.
 */
package com.bratavio.platform.antitheft.ui.overlays;

import android.view.View;

import com.bratavio.lib.logging.LogHelper;

class HideFingerprintTask implements Runnable {

        final PhoneAtFullScreenBlockOverlay owner;

        HideFingerprintTask(com.bratavio.platform.antitheft.ui.overlays.PhoneAtFullScreenBlockOverlay owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            LogHelper.log("AT", 3, "PhoneAtFullScreenBlockOverlay : Fingerprint :ivFingerprint " + owner.mFingerprintIcon);

            if (null != owner.mFingerprintIcon) {
                owner.mFingerprintIcon.setVisibility(View.GONE);
            }
        }
    }
