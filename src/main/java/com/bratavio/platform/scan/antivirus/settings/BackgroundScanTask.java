/*
 * Applies one background scan on/off change; AntivirusSettingsController.setEnabledBackgroundScan
 * creates it and runs it on its single-thread executor. It saves the setting, switches the SDK
 * file monitor, sends three app events, then adds or removes the background scan card.
 */
package com.bratavio.platform.scan.antivirus.settings;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.ScanUtil;
import com.bratavio.platform.alerts.SecurityAdviserUtil;
import com.bratavio.platform.scan.antivirus.ScanUiHelper;
import com.bratavio.sdk.antivirus.AntivirusSdk;

final class BackgroundScanTask implements Runnable {

    final boolean enabled;

    BackgroundScanTask(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void run() {
        // Saved first, so isBackgroundScanEnabled already reports the new value when the events
        // below are sent.
        ScanSettings.setVirusProtection(enabled);
        AntivirusSdk.setFileMonitorEnabled(enabled);

        ApplicationManager.getInstance().notifyEvent(10,
                (Object) null, 103);

        ApplicationManager
                .getInstance()
                .notifyEvent(
                        39,
                        ScanUtil.createScanCard(),
                        98);

        ApplicationManager
                .getInstance()
                .notifyEvent(
                        39,
                        SecurityAdviserUtil.getSecurityAdviserMenuItem(),
                        98);
        // Now, add or remove the background scan Card
        ScanUiHelper.addOrRemoveBackgroundScanCard2(!enabled);
    }

}
