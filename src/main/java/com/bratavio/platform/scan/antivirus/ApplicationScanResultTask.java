/*
 * A Runnable that applies one application scan result: it refreshes the scan notifications, then
 * records any application threat carried by the result. A null result refreshes both
 * notifications, while a non-null result refreshes only the one chosen by its threat type. When
 * the result holds an ApplicationThreat extra, a malware report is always saved, and a scan record
 * is added only for non-system apps. Exceptions raised while recording are logged and not
 * rethrown.
 */
package com.bratavio.platform.scan.antivirus;

import android.graphics.Bitmap;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.apps.util.AppUtils;
import com.bratavio.lib.feedback.UiUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.scan.antivirus.settings.ScanSettings;
import com.bratavio.platform.utils.AppInfo;
import com.bratavio.sdk.antivirus.ApplicationThreat;
import com.bratavio.sdk.antivirus.ScanResult;

final class ApplicationScanResultTask implements Runnable {

    /**
     * ScanResult instance
     */
    final ScanResult scanResult;

    /**
     * @param scanResult ScanResult instance
     */
    ApplicationScanResultTask(final ScanResult scanResult) {
        this.scanResult = scanResult;
    }

    @Override
    public void run() {
        // With no result there is no threat type to choose by, so both notifications are removed
        // and shown again with empty text.
        if (scanResult == null) {
            ScanUiHelper.removeNotification2(29002);
            ScanUiHelper.showNotification3("", 29002);

            ScanUiHelper.removeNotification2(29001);
            ScanUiHelper.showNotification3("", 29001);
        } else {
            // Threat types 3 and 2 refresh 29002 and type 1 refreshes 29001; any other value
            // leaves both notifications untouched.
            if (scanResult.threatType == 3
                    || scanResult.threatType == 2) {
                ScanUiHelper.removeNotification2(29002);
                ScanUiHelper.showNotification3("", 29002);
            } else if (scanResult.threatType == 1) {
                ScanUiHelper.removeNotification2(29001);
                ScanUiHelper.showNotification3("", 29001);
            }

            try {
                // The threat details travel as an untyped extra, so anything that is not an
                // ApplicationThreat is skipped without recording.
                Object appThreatEntryObj = scanResult.getExtra("application_threat_entry");
                if (appThreatEntryObj != null && appThreatEntryObj instanceof ApplicationThreat) {
                    ApplicationThreat appThreatEntry = (ApplicationThreat) appThreatEntryObj;
                    // The report is saved before the system-app check, so system apps still get a
                    // malware report but no scan record.
                    AntiVirusController.saveMalwareReport(ApplicationManager.getAppContext(), appThreatEntry.sourceDir, scanResult.virusInfo,
                            appThreatEntry.packageName);
                    // do not record system application
                    if (!AppUtils.isSystemApp(ApplicationManager.getAppContext(), appThreatEntry.packageName)) {
                        String base64Icon = null;
                        byte[] iconData = null;
                        // When the scan type is 1, an option of 4 adds no record at all; any other
                        // option adds a record and tries to attach the app icon.
                        if (ScanUiHelper.scanType == 1) {
                            // the record with its icon is stored only when the scan option is not 4
                            if (ScanSettings.getScanOption() != 4) {
                                iconData = UiUtils.drawableToBytes(AppUtils.getApplicationIcon(ApplicationManager.getAppContext(), appThreatEntry.packageName), Bitmap.CompressFormat.JPEG, 100);
                                // The icon is JPEG-encoded at quality 100 and kept only if small
                                // enough; otherwise the record is stored with a null icon.
                                if (ScanUiHelper.isFileSmallEnough(iconData)) {
                                    base64Icon = UiUtils.encodeBytes(iconData);
                                }

                                ScanUiHelper.addScanRecord(0, (int) ScanUiHelper.scanId, ScanUiHelper.reportFor, true, appThreatEntry.getVirusName(), appThreatEntry.sourceDir,
                                        105, "", 0L, System.currentTimeMillis(), appThreatEntry.appLabel, base64Icon, 1);

                            }
                        } else {
                            // Other scan types add the record without trying to fetch an icon, so
                            // base64Icon stays null here.
                            ScanUiHelper.addScanRecord(0, (int) ScanUiHelper.scanId, ScanUiHelper.reportFor, true, appThreatEntry.getVirusName(), appThreatEntry.sourceDir,
                                    105, "", 0L, System.currentTimeMillis(), appThreatEntry.appLabel, base64Icon, 1);
                        }
                    }
                }

            } catch (Exception e) {
                LogHelper.logException("VP", 5, "ScanUiHelper: onApplicationScanned()", e);
            }
        }
    }
}
