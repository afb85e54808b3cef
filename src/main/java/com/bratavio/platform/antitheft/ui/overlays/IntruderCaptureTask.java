package com.bratavio.platform.antitheft.ui.overlays;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.antitheft.backend.IntruderCapture;

/**
 * Takes the intruder photo after too many fingerprint failures on the block screen. As in
 * UnblockDeviceTask, the card receiver is registered first so the capture's broadcast reaches it.
 */
class IntruderCaptureTask implements Runnable {

    final PhoneAtFullScreenBlockOverlay owner;

    IntruderCaptureTask(PhoneAtFullScreenBlockOverlay owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        LogHelper.log("AT", 3, "PhoneAtFullScreenBlockOverlay : captureIntruder");
        owner.registerCardReceiver("com.bratavio.antitheftui.ACTION_INTRUDER_IMAGE");
        IntruderCapture.captureIntruder();
    }
}
