/*
 * Picks the activation card from StateUpdater flags and posts a fresh ActivationWorker when the
 * card is live and the network check allows it. Overlapping runs are held off by the worker's own
 * static flag, not here. Event codes other than 35 return the response from
 * LicenseScheduler.handle unchanged.
 */
package com.bratavio.platform.license;

import com.bratavio.java.StateUpdater;
import com.bratavio.lib.network.NetworkUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.license.ui.activation.LicenseCardManager;
import com.bratavio.platform.utils.BackgroundHandler;

/**
 * Scheduler class for activation card.
 *
 *
 */
public class LicenseActivationChecker extends LicenseScheduler {
    /**
     * Checks for various device states and uses checks to see if we need to
     * show activation card
     *
     * @return card id of the correct card to show, -1 if none needs to be shown
     */
    public final static int getActivationState() {
        int id = -1;

        // Example: flags 1 and 8 set with 256 clear give 109. Flag 1 set without 8 gives 110. Flag
        // 256 set, or flag 1 clear, gives -1.
        if (!StateUpdater.isFlagSet(256L)
                && StateUpdater.isFlagSet(1L)) {
            if (StateUpdater.isFlagSet(8L)) {
                id = 109;
            } else {
                id = 110;
            }
        }
        return id;
    }

    @Override
    public void onStarted() {
        super.onStarted();

        int id = getActivationState();

        if (LicenseCardManager.isPromoCardShown(id)
                && !LicenseCardManager.isCardDismissed(id)) {
            // A worker is posted only when the status for connection type 1 is 0. Event 2 goes out
            // whenever the card check passes.
            if (NetworkUtils
                    .getConnectionStatusForType(
                            ApplicationManager.getAppContext(),
                            1) == 0) {
                BackgroundHandler.newLooper().post(new ActivationWorker());
            }
            ApplicationManager.getInstance().notifyEvent(2, this,
                    5000);
        }
    }

    @Override
    public int handle(int what, Object args) {
        int resp = super.handle(what, args);

        switch (what) {
            // Any String other than NETWORK_NOT_CONNECTED posts a worker. resp becomes 2 even for
            // a null or non-String argument.
            case 35: {
                if ((args != null)
                        && (args instanceof String)
                        && !"NETWORK_NOT_CONNECTED"
                                .equals(args)) {
                    BackgroundHandler.newLooper().post(new ActivationWorker());
                }
                resp = 2;
            }
                break;
            default:
                break;
        }

        return resp;
    }
}
