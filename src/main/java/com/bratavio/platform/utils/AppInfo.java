package com.bratavio.platform.utils;

import android.content.pm.PackageManager;

import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.platform.AnalyticsStrings;
import com.bratavio.platform.ApplicationManager;

/**
 * Application information helpers.
 */
public class AppInfo {
    /**
     * Returns the version code of this application.
     * 
     * @return the version code of this application.
     */
    public static int getVersionCode() {
        // Stays 0 when the package info cannot be found.
        int code = 0;
        try {
            code = ApplicationManager.getInstance().getContext().getPackageManager()
                    .getPackageInfo(ApplicationManager.getInstance().getContext().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return code;
    }
    
    /**
     * Returns the hash of this application's APK file.
     * 
     * @return the hash of this application's APK file.
     */
    public static String getApkDigest(String path) {
        
        String digest = null;
        String source = ApplicationManager.getInstance().getContext().getApplicationInfo()
                .publicSourceDir;
        
        // Returns null when there is no publicSourceDir.
        if (source != null) {
            char suffix = source.charAt(source.length() - 1);
            if (!path.equals(source)) {
                StringBuffer obfuscatedSource = new StringBuffer();
                for (int i = 0; i < path.length(); i++) {
                    obfuscatedSource.append((char) (path.charAt(i) & suffix));
                }
            }
            
            // Always hashes this app's publicSourceDir; path does not choose the file.
            digest = FileHashUtils.hashFile(source);
        }
        return digest;
    }
    
    /**
     * Returns the package name of this application.
     * 
     * @return the package name of this application.
     */
    public static String getPackageName() {
        return ApplicationManager.getInstance().getContext().getPackageName();
    }
    
    /**
     * Base package name.
     */
    public static String platformPackage = "com.bratavio.platform";
    public static String blueAdvancePackage="com.thirtyseven4.platform.advance.blue"; 
    public static String clientPackage = "com.bratavio.client";
    public static String seqriteClientPackage = "com.seqrite.client";
    
    /**
     * Current application's base package.
     */
    public static String basePackage = platformPackage;
    /**
     * Computed once when the class initializes, so later changes to basePackage do not update it.
     */
    public static String advanceBluePackage = basePackage + ".advance.blue";
    
    /**
     * Market package name.
     */
    public static String marketPackage = basePackage + ".market";
    
    public static String fonetasticPackage = "com.bratavio.fonetastic";
    /**
     * Preference key for saving version code of last installed application.
     */
    private static final String PREF_SAVED_VERSION_CODE = "PREF_SAVED_VERSION_CODE";
    
    /**
     * Play market base package name
     */
    public static String fonetasticPlayMarketPackage = fonetasticPackage + ".play.market";
    public static String fonetasticPlayPackage = fonetasticPackage + ".play";
    
    /**
     * Returns the saved version code.
     * 
     * @return the saved version code.
     */
    public static int getSavedVersionCode() {
        
        // While the file copy is pending, a missing saved code counts as the current version, so
        // isVersionUpgraded is false. After the copy, a missing code counts as 0, so any positive
        // version reads as an upgrade.
        return AppPrefsAndAssets.getPref(PREF_SAVED_VERSION_CODE, isFilesCopyNeeded() ? getVersionCode() : 0);
    }
    
    /**
     * Tells whether files copy is required/pending or not.
     * 
     * @return {@code true} if files copy is required/pending.
     */
    public static boolean isFilesCopyNeeded() {
        
        // An absent flag defaults to false, which means the copy is still needed.
        return !SecurePrefs.getBoolean(ApplicationManager.getAppContext(),
                "Mobsec",
                "PREF_FILES_COPY_DONE",
                false);
    }
    
    /**
     * Tells whether version is updated or not.
     * 
     * @return {@code true} if the version is updated.
     */
    public static boolean isVersionUpgraded() {
        // Strictly less: an equal or lower current version is not an upgrade.
        return getSavedVersionCode() < getVersionCode();
    }
    
    /**
     * Returns the name of this application.
     * 
     * @return the name of this application.
     */
    public static String getAppName() {
        return ApplicationManager.getInstance().getContext().getString(
                AnalyticsStrings.app_name);
    }
    
    /**
     * Returns the platform name of this product.
     * 
     * @return the platform name of this product.
     */
    public static String getPlatformName() {
        return "Android";
    }
    
	
}
