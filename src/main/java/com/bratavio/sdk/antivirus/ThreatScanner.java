/*
 * Decides which engines check an installed package or an APK file, and combines their answers.
 * applyConfig stores the settings, initialize starts LocalScanner and CloudScanner as those
 * settings require, and the two setters turn the cloud engine on or off while running. A threat
 * scan asks the local engine first and goes to the cloud engine only when the local answer is not
 * a confirmed hit. Vulnerability scans go straight to the cloud engine.
 */
package com.bratavio.sdk.antivirus;

import android.content.Context;

import com.bratavio.lib.apps.util.AppUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.scanapi.QHVirusInfo;
import com.bratavio.sdk.optimizescan.AppScanInfo;
import com.bratavio.sdk.optimizescan.OptimizeScan;

import java.io.File;

/**
 * Routes each scan through the local scanner when useLocalScanner is set, then through CloudScanner
 * when useCloudScan is set. Vulnerability scans run only when useVulnerabilityScan is set.
 */
class ThreatScanner {
    /**
     * Created lazily by getInstance. The single instance holds the settings that every caller
     * shares.
     */
    private static ThreatScanner instance;
    private Context context;
    public int scanMode;
    private CloudConfig cloudConfig;
    private boolean optimizeScan;
    private boolean useLocalScanner;
    private boolean useCloudScan;
    boolean useVulnerabilityScan;

    private ThreatScanner() {
    }

    public static ThreatScanner getInstance() {
        if (instance == null) {
            instance = new ThreatScanner();
        }
        return instance;
    }

    /**
     * localScan enables the local scanner, cloudScan cloud threat scans, vulnerabilityScan cloud
     * vulnerability scans; optimizeScan becomes isOptimizeScanEnabled. Must run before initialize,
     * which reads these fields.
     */
    public void applyConfig(ScanConfig scanConfig) {
        this.useLocalScanner = scanConfig.localScan;
        this.useCloudScan = scanConfig.cloudScan;
        this.useVulnerabilityScan = scanConfig.vulnerabilityScan;
        this.optimizeScan = scanConfig.optimizeScan;
        this.cloudConfig = scanConfig.cloudConfig;
        this.context = scanConfig.context;
        this.scanMode = scanConfig.scanMode;
    }

    public void initialize() {
        if (this.useLocalScanner) {
            LocalScanner.getInstance().init(this.context);
        }
        if (this.useCloudScan || this.useVulnerabilityScan) {
            CloudScanner.getInstance().init(this.context, this.cloudConfig);
        }
    }

    public boolean isOptimizeScanEnabled() {
        return this.optimizeScan;
    }

    public void setUseCloudScan(boolean newState) {
        this.useCloudScan = newState;
        updateEngineState();
    }

    public void setUseVulnerabilityScan(boolean newState) {
        this.useVulnerabilityScan = newState;
        updateEngineState();
    }

    /**
     * Shuts down the cloud engine once neither cloud threat scans nor vulnerability scans are
     * enabled; otherwise calls init again with the stored context and config. A setter therefore
     * depends on applyConfig having stored them first.
     */
    private void updateEngineState() {
        if (!this.useCloudScan && !this.useVulnerabilityScan) {
            CloudScanner.getInstance().deinitCloudScan();
        } else {
            CloudScanner.getInstance().init(this.context, this.cloudConfig);
        }
    }

    /**
     * Returns null when no source directory is found for the package. Otherwise each non-null
     * result carries an ApplicationThreat under "application_threat_entry", and that entry has a
     * threat name and type only for a confirmed hit.
     */
    public ScanResult scanPackage(String packageName, boolean fullScan) {
        String dir = AppUtils.getSourceDirectory(this.context, packageName);
        if (dir == null) {
            return null;
        }
        ScanResult result = new ScanResult();
        if (this.useLocalScanner) {
            result = LocalScanner.getInstance().scan(dir);
        }
        // A local answer is final only when result is 0 and resultCode is 3. For example, result 0
        // with resultCode 1 still goes to the cloud when cloud scanning is on.
        if (result == null || result.result != 0 || result.resultCode != 3) {
            if (this.useCloudScan) {
                dir = AppUtils.getSourceDirectory(this.context, packageName);
                ApplicationThreat threat;
                ScanResult cloudScanResult;
                // The cloud engine also receives the package's version code and system-app flag,
                // looked up fresh here.
                int versionCode = AppUtils.getVersionCode2(this.context, packageName);
                boolean isSystemApp = AppUtils.isSystemApp2(this.context, packageName);
                cloudScanResult = CloudScanner.getInstance().scanInstalledApkFile(dir, packageName, versionCode, isSystemApp, fullScan);
                if (cloudScanResult != null) {
                    if (cloudScanResult.resultCode == 3) {
                        threat = new ApplicationThreat(new InstalledApp(packageName), cloudScanResult.threatName, cloudScanResult.threatType, System.currentTimeMillis(), new QHVirusInfo());
                        cloudScanResult.setExtra("application_threat_entry", threat);
                    } else {
                        threat = new ApplicationThreat(new InstalledApp(packageName));
                        cloudScanResult.setExtra("application_threat_entry", threat);
                    }
                    // A non-null cloud answer replaces the local one completely, even when the
                    // local scan returned a result.
                    return cloudScanResult;
                }
            }
            // Reached when cloud scanning is off or the cloud returned null. The result returned
            // is the local one, or the fresh ScanResult when the local scanner is off, and its
            // threat entry has no name.
            if (result != null) {
                ApplicationThreat threat2 = new ApplicationThreat(new InstalledApp(packageName));
                result.setExtra("application_threat_entry", threat2);
            }
        } else {
            ApplicationThreat localThreat = new ApplicationThreat(new InstalledApp(packageName), result.threatName, result.threatType, System.currentTimeMillis(), new QHVirusInfo());
            result.setExtra("application_threat_entry", localThreat);
        }
        return result;
    }

    /**
     * Reports the package's new scan status to OptimizeScan, using the controller's context rather
     * than the one stored here.
     */
    public void updateScanStatus2(String packageName, int scanStatus) {
        LogHelper.log("AntivirusSDK", 1, "scanner  : updateScanStatus() packageName= " + packageName + " scanStatus= " + scanStatus);
        AppScanInfo info = new AppScanInfo(packageName, scanStatus);
        OptimizeScan.onAppUpgraded(AntivirusController.getInstance().getContext(), info);
    }

    /**
     * Follows the same order as scanPackage, but sends the path to the cloud as a plain APK file
     * and attaches no threat entry. A null local result comes back as null when the cloud is off
     * or returns null.
     */
    public ScanResult scanFile(File path, boolean fullScan) {
        ScanResult result = new ScanResult();
        if (this.useLocalScanner) {
            result = LocalScanner.getInstance().scan(path.getPath());
        }
        if (result == null || result.result != 0 || result.resultCode != 3) {
            if (this.useCloudScan) {
                ScanResult cloudScanResult = CloudScanner.getInstance().scanApkFile(path.getPath(), fullScan);
                if (cloudScanResult != null) {
                    return cloudScanResult;
                }
            }
        }
        return result;
    }

    public VulnerabilityScanResult scanFileInfo(File path, boolean fullScan) {
        // Both vulnerability scans return null while vulnerability scanning is disabled, whatever
        // the cloud threat setting is.
        if (!this.useVulnerabilityScan) {
            return null;
        }
        return CloudScanner.getInstance().scanApkFileForVul(path.getPath(), fullScan);
    }

    public VulnerabilityScanResult scanPackageInfo(String packageName, boolean fullScan) {
        if (!this.useVulnerabilityScan) {
            return null;
        }
        String dir = AppUtils.getSourceDirectory(this.context, packageName);
        return CloudScanner.getInstance().scanInstalledApkFileForVul(dir, packageName, AppUtils.getVersionCode2(this.context, packageName), AppUtils.isSystemApp2(this.context, packageName), fullScan);
    }
}
