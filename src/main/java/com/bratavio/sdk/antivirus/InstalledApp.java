package com.bratavio.sdk.antivirus;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.File;

/**
 * Application info class for installed app represents application label, path and name etc.
 * It also represents its installed size, whether system app or not, whether installed on
 * external storage or not, linux id.
 */
public class InstalledApp {

	/**
	 * Application label which visible to user
	 */
	public String appLabel;

	/**
	 * Ful path to apk
	 */
	public String sourceDir;

	/**
	 * Unique package name of application.
	 */
	public String packageName;
	/**
	 * Installed size of package in long
	 */
	public long apkSize = 0L;
	/**
	 * Whether application is installed as system application or not.
	 */
	public boolean isSystemApp = false;
	/**
	 * Whether the application is installed on external storage or not.
	 */
	public boolean isLargeHeap = false;
	/**
	 * Linux Id
	 */
	public long uid = 0;

	public InstalledApp() {}

	/**
	 * Constructor.
	 * 
	 * @param paramString
	 *            Package name of installed application.
	 * 
	 */
	public InstalledApp(String paramString) {
		// Set before the lookup, so the package name survives even when the lookup fails.
		packageName = paramString;
		try {
			PackageManager localPackageManager = AntivirusController.getInstance().getContext().getPackageManager();
			ApplicationInfo localApplicationInfo = localPackageManager.getApplicationInfo(paramString, 0);
			appLabel = localApplicationInfo.loadLabel(localPackageManager).toString();
			sourceDir = localApplicationInfo.publicSourceDir;
			// File.length() returns 0 for a missing file, so apkSize stays 0 when the apk path
			// cannot be read.
			apkSize = new File(localApplicationInfo.publicSourceDir).length();
			uid = localApplicationInfo.uid;
			if ((localApplicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
				isSystemApp = true;
			// isLargeHeap is set from FLAG_EXTERNAL_STORAGE, not from any heap flag.
			if ((localApplicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0)
				isLargeHeap = true;
		} catch (PackageManager.NameNotFoundException localNameNotFoundException) {
		}
	}

	/**
	 * Copies every field; the copy compares equal to the source because equality uses only
	 * packageName.
	 */
	public InstalledApp(InstalledApp paramInstalledApplication) {
		appLabel = paramInstalledApplication.appLabel;
		sourceDir = paramInstalledApplication.sourceDir;
		packageName = paramInstalledApplication.packageName;
		apkSize = paramInstalledApplication.apkSize;
		isSystemApp = paramInstalledApplication.isSystemApp;
		isLargeHeap = paramInstalledApplication.isLargeHeap;
		uid = paramInstalledApplication.uid;
	}

	/**
	 * Throws NullPointerException when packageName is null, as the no-argument constructor leaves
	 * it.
	 */
	@Override
	public int hashCode() {
		return packageName.hashCode();
	}

	@Override
	public boolean equals(Object paramObject) {
		boolean bool = false;
		// Two instances are equal when their package names match, whatever their other fields
		// hold.
		if ((paramObject instanceof InstalledApp)) {
			InstalledApp localInstalledApp = (InstalledApp) paramObject;
			bool = packageName.equals(localInstalledApp.packageName);
		} else {
			// Any other type falls back to Object identity.
			bool = super.equals(paramObject);
		}
		return bool;
	}
}
