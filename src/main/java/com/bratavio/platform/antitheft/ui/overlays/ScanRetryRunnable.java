/*
 * Restarts fingerprint authentication on the block overlay, but only on Marshmallow or later and
 * only while the block screen is not marked active; otherwise it only logs.
 */
package com.bratavio.platform.antitheft.ui.overlays;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.platform.antitheft.backend.AntitheftController;

class ScanRetryRunnable implements Runnable
{
    final PhoneAtFullScreenBlockOverlay overlay;
    ScanRetryRunnable(PhoneAtFullScreenBlockOverlay overlay)
    {
        this.overlay = overlay;
    }

    @Override
    public void run()
    {
        LogHelper.log("AT", 3, "PhoneAtFullScreenBlockOverlay : onError : start scanning after 30sec");
        if (DeviceInfo.isMarshmallowOrLater() && !AntitheftController.getBlockScreenActive())
        {
            overlay.startFingerprintAuthentication();
        }
    }
}
