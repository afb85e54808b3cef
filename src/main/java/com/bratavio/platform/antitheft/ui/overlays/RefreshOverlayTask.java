/*
 * A Runnable that rebuilds the owning full-screen block overlay's UI by calling its initUi.
 */
package com.bratavio.platform.antitheft.ui.overlays;

class RefreshOverlayTask implements Runnable {

        final PhoneAtFullScreenBlockOverlay owner;

        RefreshOverlayTask(PhoneAtFullScreenBlockOverlay owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            this.owner.initUi();
        }
    }
