/*
 * Runs version-dependent migration work when the app is upgraded, deciding which steps apply from
 * the old version code alone. The controller's app and OS upgrade handler runs on every call, and
 * each later block runs only when the old version is at or below its threshold, so the blocks add
 * up rather than exclude each other. The block for older installs moves three engine preference
 * keys from the "Mobsec" store into the "PrefAntivirusSDK" store. It then creates the database,
 * initializes the antivirus SDK, copies legacy data and copies two named engine files, in that
 * order.
 */
package com.bratavio.platform.scan.antivirus;

import android.provider.Settings;

import com.bratavio.java.license.LicenseManager2;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.util.text.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.crashlog.LoggerConfig;
import com.bratavio.platform.scan.IntegerResources;
import com.bratavio.platform.scan.ScanConstants;
import com.bratavio.platform.scan.engine.download.DownloadEngineHelper;
import com.bratavio.platform.scan.report2.ScanDbController;
import com.bratavio.platform.scan.antivirus.settings.ScanSettings;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.ServerUrls;
import com.bratavio.sdk.antivirus.AntivirusSdk;
import com.bratavio.sdk.antivirus.CloudConfig;
import com.bratavio.sdk.antivirus.ScanConfig;

/**
 *
 * This class'll have all the upgrade specific logic
 */
public class AntivirusUpgradeHelper {

    /**
     *
     * @param oldVersionCode old version code
     * @param newVersionCode new version code
     */
    public static void onUpgrade(final int oldVersionCode, final int newVersionCode) {
        AntiVirusController.handleAppAndOsUpgrade();
        // Example: an old version of 3 passes both checks and runs both blocks, 10 runs only the
        // second, and 20 runs neither.
        if (oldVersionCode <= 3) {
            LogHelper.log("SCANNER", 3,
                    "AntivirusUpgradeHelper: onUpgrade() : F1_1_00_017");
            // copy newly added engine files
            DownloadEngineHelper.copyEngineFilesAsync(true);

        }

        if (oldVersionCode <= 19) {
            LogHelper.log("SCANNER", 1,
                    "AntivirusUpgradeHelper: onUpgrade() : F1_1_02_010");
            // copy shared prefs to new file
            if (SecurePrefs.contains(ApplicationManager.getAppContext(), "Mobsec",
                    "PREF_ENGINE_FILES_COPIED")) {
                // The contains check keeps an absent key from being written into the new store as
                // the default false; the value is written under the same key and only then removed
                // from the old store, so a repeated run finds nothing left to move.
                boolean prevStatus = SecurePrefs.getBoolean(ApplicationManager.getAppContext(), "Mobsec",
                        "PREF_ENGINE_FILES_COPIED", false);
                SecurePrefs.putBoolean(ApplicationManager.getAppContext(), "PrefAntivirusSDK", "PREF_ENGINE_FILES_COPIED", prevStatus);
                SecurePrefs.remove(ApplicationManager.getAppContext(), "Mobsec", "PREF_ENGINE_FILES_COPIED");

            }
            if (SecurePrefs.contains(ApplicationManager.getAppContext(), "Mobsec",
                    "PREF_CPU_TYPE_ENGINE_FILES")) {
                // The null default is only a fallback for the read, since the key is known to
                // exist at this point.
                String cpuTypePref = SecurePrefs.getString(ApplicationManager.getAppContext(), "Mobsec",
                        "PREF_CPU_TYPE_ENGINE_FILES", (String) null);
                SecurePrefs.putString(ApplicationManager.getAppContext(), "PrefAntivirusSDK", "PREF_CPU_TYPE_ENGINE_FILES", cpuTypePref);
                SecurePrefs.remove(ApplicationManager.getAppContext(), "Mobsec", "PREF_CPU_TYPE_ENGINE_FILES");

            }
            // library engine prefs
            if (SecurePrefs.contains(ApplicationManager.getAppContext(), "Mobsec",
                    "PREF_LIBRARY_ENGINE_FILES")) {
                String libPref = SecurePrefs.getString(ApplicationManager.getAppContext(), "Mobsec",
                        "PREF_LIBRARY_ENGINE_FILES", (String) null);
                SecurePrefs.putString(ApplicationManager.getAppContext(), "PrefAntivirusSDK", "PREF_LIBRARY_ENGINE_FILES", libPref);
                SecurePrefs.remove(ApplicationManager.getAppContext(), "Mobsec", "PREF_LIBRARY_ENGINE_FILES");
            }

            // create database
            ScanDbController.createDatabase3(ApplicationManager.getAppContext());
            // Database creation and SDK initialization are kept ahead of the legacy data copy and
            // the engine file copy.
            initAntivirusSdk();
            AntiVirusController.copyLegacyData2();
            // copy newly added engine files
            AntiVirusController.copySelectedEngineFiles2(new String[]{"infomisc.dat", "sflag.ini"});
        }
    }

    /**
     * Builds the SDK config with vulnerability, cloud and local scanning all turned on. The scan
     * type comes from the scan option setting.
     */
    private static void initAntivirusSdk() {
        // All three scan kinds are switched on here, and the scan type follows whatever the scan
        // option setting holds when the upgrade runs.
        ScanConfig scanConfig = new ScanConfig();
        scanConfig.vulnerabilityScan = true;
        scanConfig.cloudScan = true;
        scanConfig.localScan = true;
        scanConfig.context = ApplicationManager.getAppContext();
        scanConfig.scanType = ScanSettings.getScanOption();

        CloudConfig cloudConfig = new CloudConfig();
        cloudConfig.encKey = ResourceUtils.getString(ScanConstants.sfc_encryption_key);
        cloudConfig.licenseKey = ResourceUtils.getString(ScanConstants.sfc_server_license_key);
        // The product key is the app's build number, while the encryption and license keys come
        // from string resources.
        cloudConfig.productKey = ApplicationManager.getInstance().getBuildNumber();
        cloudConfig.isLogEnabled = LoggerConfig.isLoggerEnabled();
        cloudConfig.serverUrl = ServerUrls.getCsServerUrl();
        cloudConfig.httpConnectTimeout = ResourceUtils.getInteger(IntegerResources.sfc_http_connection_timeout);
        cloudConfig.httpReadTimeout = ResourceUtils.getInteger(IntegerResources.sfc_http_read_timeout);
        cloudConfig.maxRetryAttempts = ResourceUtils.getInteger(IntegerResources.sfc_max_retry_attempt);

        // The device id falls back in order: the license customer id, then the platform
        // ANDROID_ID, then an empty string, so a blank value never leaves it null.
        String customerId = LicenseManager2.getInstance().getCustomerId();
        if (StringUtils.isBlank(customerId)) {
            customerId = Settings.Secure.getString(ApplicationManager.getInstance().getContext()
                    .getContentResolver(), Settings.Secure.ANDROID_ID);
            if (StringUtils.isBlank(customerId)) {
                customerId = "";
            }
        }
        cloudConfig.deviceId = customerId;

        scanConfig.cloudConfig = cloudConfig;
        // The SDK reads every setting from this one config, so the cloud config must be attached
        // before this call.
        AntivirusSdk.initialize(scanConfig);
    }

}
