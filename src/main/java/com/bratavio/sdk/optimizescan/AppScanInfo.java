package com.bratavio.sdk.optimizescan;

/**
 * Mirrors one row of OptimizeScanTable. Fields no constructor sets stay 0, so a new instance reads
 * as not scanned, not a system app, version code 0 and install time 0.
 */
public class AppScanInfo {
    String packageName;
    int versionCode;
    int scanStatus;
    /**
     * 1 for a system app, 0 otherwise; stored as the integer is_system_app.
     */
    int isSystemApp;
    long installationTime;

    /**
     * Initializes the object of AppScanInfo with app package name.
     *
     * @param packageName - package name of the app
     */
    public AppScanInfo(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Initializes the object of AppScanInfo with app package name and info about app scanned or not.
     *
     * @param packageName - package name of the app
     * @param scanStatus - whether the app was scanned or not
     */
    public AppScanInfo(String packageName, int scanStatus) {
        this.packageName = packageName;
        this.scanStatus = scanStatus;
    }

    @Override public String toString() {
        return "ApplicationInfo{"
                + "packageName='"
                + packageName
                + '\''
                + ", versionCode="
                + versionCode
                + ", scanStatus="
                + scanStatus
                + ", isSystemApp="
                + isSystemApp
                + ", installationTime="
                + installationTime
                + '}';
    }

    public long getInstallationTime() {
        return installationTime;
    }

    public void setInstallationTime(long installationTime) {
        this.installationTime = installationTime;
    }

    /**
     * Returns the stored int flag, not a boolean.
     */
    public int isSystemApp() {
        return isSystemApp;
    }

    public void setIsSystemApp(int isSystemApp) {
        this.isSystemApp = isSystemApp;
    }

    /**
     * To get package name.
     *
     * @return package name of the app
     */
    public String getPackageName() {
        return packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    /**
     * Set the version code of the package.
     *
     * @param versionCode - version code of the package
     */
    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public int getScanStatus() {
        return scanStatus;
    }
}
