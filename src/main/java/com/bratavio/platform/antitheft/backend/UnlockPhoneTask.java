/*
 * Clears a remote block on a background thread: the blocker is given the source values and
 * stopped, then either the block screen flag is cleared and a new SIM identifier stored, or a
 * success toast is shown.
 */
package com.bratavio.platform.antitheft.backend;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.antitheft.AntiTheftStrings;
import com.bratavio.platform.antitheft.ui.AntiTheftDeviceBlocker;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;

public class UnlockPhoneTask implements Runnable {
    String title = null;
    String message = null;

    public UnlockPhoneTask(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public final void startThread() {
        new Thread(this).start();
    }

    @Override
    public void run() {
        // title and message are passed as unlockPhone's name and address arguments, in that order.
        unlockPhone(this.title, this.message);
    }

    public void unlockPhone(String fromName, String fromAddress) {
        AntiTheftDeviceBlocker.setSource(fromName);
        AntiTheftDeviceBlocker.setSourceAddress(fromAddress);
        LogHelper.log("AT", 3, "Unlock phone service");
        AntiTheftDeviceBlocker.getInstance().onStop();
        // When the block screen was active, the toast is skipped.
        if (AntitheftController.getBlockScreenActive()) {
            SimChangeMonitor.storeNewSimIdentifier();
            AntitheftController.setBlockScreenActive(false);
            return;
        }
        UiUtils.showSuccessToast(ResourceUtils.getString(AntiTheftStrings.lbl_at_report_device_unblocked_remotely), 0);
    }
}
