/*
 * Runnable that, when run, calls bindViews on the ConfigureWifiOverlay passed to its constructor.
 */
package com.bratavio.platform.antitheft.ui.overlays;

    class CleanUpRunnable implements Runnable{

        final ConfigureWifiOverlay owner;

        CleanUpRunnable(ConfigureWifiOverlay dialog) {
            owner = dialog;
        }

        @Override
        public void run() {
            owner.bindViews();
        }
    }
