/*
 * Reads package metadata from an APK file on disk with PackageManager.getPackageArchiveInfo and
 * copies it into holder objects. getBaseAppInfo takes only the package name and version code.
 * getExtendedAppInfo adds version name, installer and label, then hands the holder to
 * Logger.fillFileHash and keeps it only when that succeeds and md5Hash is set. A null context, an
 * unreadable archive or a failed hash step yields null rather than a partly filled holder. Trace
 * lines go through Logger.writeLog only when DebugFlags enables them, and an IOException from
 * logging is printed rather than passed up.
 */
package com.bratavio.cloudscan;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/*
 * class AppInfoRetriever : This class is used for getting basic and detailed information 
 *                              about application
 * */

public class AppInfoRetriever {
	
	/*
	 * Description : Get basic information about application
	 * 
	 * Parameters  : context     Application context
	 * 
	 * Returns     : BaseAppInfo Basic application information
	 * */
	
	public BaseAppInfo getBaseAppInfo (String apkPath, Context context) {
		// Returns null when context is null or when the archive at apkPath cannot be read. apkPath is passed on without a check.
		if (DebugFlags.debugEnabled && DebugFlags.traceEnabled) { try { Logger.writeLog ("AppInfoRetriever" + "::" + "getBaseAppInfo" + ": " + "Enter"); } catch (java.io.IOException e) { e.printStackTrace (); } }

		// Starts as null so the early return for a missing context hands back null without
		// allocating anything.
		BaseAppInfo baseAppInfoObj = null;

		if (context == null) {
			if (DebugFlags.debugEnabled) { try { Logger.writeLog ("AppInfoRetriever" + "::" + "getBasicAppInfo" + ": " + "Invalid parameters"); } catch (java.io.IOException e) { e.printStackTrace (); } }
			
			return baseAppInfoObj;
		}

		baseAppInfoObj 	 = new BaseAppInfo ();
		final int versionFlag   = PackageManager.GET_ACTIVITIES;
		
		PackageManager packageManager = context.getPackageManager ();		

		PackageInfo packageInfo = packageManager.getPackageArchiveInfo (apkPath, versionFlag);

		// The holder allocated above is discarded here, so callers never see one without a package
		// name.
		if (packageInfo == null) {
			baseAppInfoObj = null;

			return baseAppInfoObj;
		}

		// versionCode is an int and is stored as its decimal text, e.g. 1203 becomes "1203".
		baseAppInfoObj.versionCode 	= String.valueOf (packageInfo.versionCode);

		baseAppInfoObj.packageName 	= packageInfo.packageName;

		if (DebugFlags.debugEnabled && DebugFlags.traceEnabled) { try { Logger.writeLog ("AppInfoRetriever" + "::" + "getBaseAppInfo" + ": " + "baseAppInfoObj.versionCode : " + baseAppInfoObj.versionCode); } catch (java.io.IOException e) { e.printStackTrace (); } }
		if (DebugFlags.debugEnabled && DebugFlags.traceEnabled) { try { Logger.writeLog ("AppInfoRetriever" + "::" + "getBaseAppInfo" + ": " + "baseAppInfoObj.packageName : " + baseAppInfoObj.packageName); } catch (java.io.IOException e) { e.printStackTrace (); } }

		if (DebugFlags.debugEnabled && DebugFlags.traceEnabled) { try { Logger.writeLog ("AppInfoRetriever" + "::" + "getBaseAppInfo" + ": " + "Exit"); } catch (java.io.IOException e) { e.printStackTrace (); } }
		
		return baseAppInfoObj;
	}
	
	/*
	 * Description : Get detailed information about application
	 * 
	 * Parameters  : context     Application context
	 * 
	 * Returns     : ExtendedAppInfo Detailed application information
	 * */
	
	public ExtendedAppInfo getExtendedAppInfo (String installedAppPath, Context context) {
		// Returns null when context is null, when the archive cannot be read, when fillFileHash
		// returns false, or when no MD5 was produced.
		if (DebugFlags.debugEnabled && DebugFlags.traceEnabled) { try { Logger.writeLog ("AppInfoRetriever" + "::" + "getExtendedAppInfo" + ": " + "Enter"); } catch (java.io.IOException e) { e.printStackTrace (); } }

		ExtendedAppInfo extendedAppInfoObj = null;
		if (context == null) {
			if (DebugFlags.debugEnabled) { try { Logger.writeLog ("AppInfoRetriever" + "::" + "getExtendedAppInfo" + ": " + "Invalid parameters"); } catch (java.io.IOException e) { e.printStackTrace (); } }
			
			return extendedAppInfoObj;
		}
		
		// Allocated before parsing and dropped again below if parsing fails; installedAppPath is
		// parsed as an archive path by the same call used for apkPath in getBaseAppInfo.
		extendedAppInfoObj 	= new ExtendedAppInfo ();
		PackageManager packageManager = context.getPackageManager ();
		final int versionFlag   = PackageManager.GET_ACTIVITIES;
		PackageInfo packageInfo = packageManager.getPackageArchiveInfo (installedAppPath, versionFlag);

		if (packageInfo == null) {
			extendedAppInfoObj = null;

			return extendedAppInfoObj;
		}
		
		extendedAppInfoObj.versionCode 	= String.valueOf (packageInfo.versionCode);
		extendedAppInfoObj.packageName 	= packageInfo.packageName;
		extendedAppInfoObj.versionName = packageInfo.versionName;
        

		// getInstallerPackageName asks about an installed package of the same name and throws
		// IllegalArgumentException when none is installed, so an archive that is not installed
		// still produces a holder, just with installer null.
		try {
			extendedAppInfoObj.installer = packageManager.getInstallerPackageName (packageInfo.packageName);
		}
		catch (Exception e) {
			if (DebugFlags.debugEnabled) { try { Logger.writeLog ("AppInfoRetriever" + "::" + "getExtendedAppInfo" + ": " + "getInstallerPackageName failed"); } catch (java.io.IOException exc) { exc.printStackTrace (); } }
			
			extendedAppInfoObj.installer = null;
		}

		// Point the application info at the archive so that the label is loaded from it
		packageInfo.applicationInfo.sourceDir 		 = installedAppPath;
		packageInfo.applicationInfo.publicSourceDir = installedAppPath;

		// Must follow the two assignments above, since the label is resolved through this
		// application info; toString turns the returned CharSequence into a String.
		extendedAppInfoObj.label   = packageManager.getApplicationLabel (packageInfo.applicationInfo).toString ();
		
		try {
			// fillFileHash receives the holder itself; a false result or a null md5Hash afterwards
			// both discard the whole holder, giving callers the same null as an unreadable
			// archive.
			boolean fileHashStatus = Logger.fillFileHash (installedAppPath, extendedAppInfoObj);
			
			if (fileHashStatus == false) {
				
				if (DebugFlags.debugEnabled) { try { Logger.writeLog ("AppInfoRetriever" + "::" + "getExtendedAppInfo" + ": " + "generateFileHashAndLength returned false"); } catch (java.io.IOException e) { e.printStackTrace (); } }
				
				extendedAppInfoObj = null;
				
				return extendedAppInfoObj;
			}

			if (extendedAppInfoObj.md5Hash == null) {
				
				if (DebugFlags.debugEnabled) { try { Logger.writeLog ("AppInfoRetriever" + "::" + "getExtendedAppInfo" + ": " + "MD5 value is null"); } catch (java.io.IOException e) { e.printStackTrace (); } }
				
				extendedAppInfoObj = null;
				
				return extendedAppInfoObj;

			}

			// Normalises the stored hash to lower case so string comparisons do not depend on the
			// case fillFileHash produced, e.g. "9E1F" becomes "9e1f".
			extendedAppInfoObj.md5Hash = extendedAppInfoObj.md5Hash.toLowerCase ();
		}
		catch (Exception e) {
			
		}
		if (DebugFlags.debugEnabled && DebugFlags.traceEnabled) { try { Logger.writeLog ("AppInfoRetriever" + "::" + "getExtendedAppInfo" + ": " + "Exit"); } catch (java.io.IOException e) { e.printStackTrace (); } }
		
		return extendedAppInfoObj;		
	}
}
