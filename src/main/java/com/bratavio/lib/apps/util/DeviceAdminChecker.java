package com.bratavio.lib.apps.util;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.bratavio.lib.logging.LogHelper;

import java.util.List;
import java.util.Set;

/**
 * Detects whether a package exposes a device admin receiver.
 */
public class DeviceAdminChecker {

	/**
	 * Returns true when at least one receiver handling ACTION_DEVICE_ADMIN_ENABLED declares the
	 * device admin meta-data. Any exception yields false. A null or blank pkg checks every
	 * package.
	 */
	public static final boolean hasDeviceAdmin(Context context, String pkg) {
		boolean hasDeviceAdminMetaData = false;
		LogHelper.log("SYSTEM_UTIL", 1, " hasDeviceAdminMetaData() pkg: " + pkg);
		
		try {
			List<ResolveInfo> queryDeviceAdminReceivers = queryDeviceAdminReceivers(context, pkg);
			
			// No matching receivers means no device admin, so it returns false.
			if(null==queryDeviceAdminReceivers || queryDeviceAdminReceivers.size()<1){
				return hasDeviceAdminMetaData;
			}
			
			for(ResolveInfo resolveInfo:queryDeviceAdminReceivers){
				String deviceAdminPackage = getDeviceAdminPackage(resolveInfo);
				if(null!=deviceAdminPackage){
					LogHelper.log("SYSTEM_UTIL", 1, "hasDeviceAdminMetaData() returning true");
					hasDeviceAdminMetaData = true;
					break;
				}
			}
			
		} catch (Exception e) {
			LogHelper.log("SYSTEM_UTIL", 5, "hasDeviceAdminMetaData(pkg) exception: " + e);
		}
		
		return hasDeviceAdminMetaData;
	}
	

	/**
	 * Queries the available device admin receivers on a specific package
	 * 
	 * @param context
	 *            the application context
	 * @param pkg
	 *            the package; null or empty queries all packages
	 * @return a list of Admin Receivers available on this package
	 */
	private final static List<ResolveInfo> queryDeviceAdminReceivers(Context context, String pkg) {
		final PackageManager packageManager = context.getPackageManager();
		final Intent queryIntent = new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED);
		// A whitespace-only package name is treated like an empty one and queries all packages.
		if (pkg != null && !pkg.trim().equals("")) {
			queryIntent.setPackage(pkg);
		}
		final List<ResolveInfo> queryBroadcastReceivers = packageManager.queryBroadcastReceivers(queryIntent,
				21152);
		return queryBroadcastReceivers;
	}

	/**
	 * Checks if a receiver (resolveInfo contains the receiver details) declares
	 * the device admin meta-data. If present, returns the name of the package
	 * through which this admin receiver was exposed
	 * 
	 * @param resolveInfo
	 *            information about the receiver
	 * @return the name of the package. null indicates the meta-data was not found
	 */
	private final static String getDeviceAdminPackage(ResolveInfo resolveInfo) {
		// For broadcast receivers, activityInfo holds the receiver's details. metaData is null
		// when none is available.
		Bundle metaData = resolveInfo.activityInfo.metaData;
		if (metaData != null) {
			Set<String> metaDataKeys = metaData.keySet();
			if (metaDataKeys != null && metaDataKeys.size() > 0) {
				for (String metaDataKey : metaDataKeys) {
					if (DeviceAdminReceiver.DEVICE_ADMIN_META_DATA.equals(metaDataKey)) {
						String packageName = resolveInfo.activityInfo.packageName;
						// This is the receiver's own package, which equals pkg whenever pkg was
						// set.
						return packageName;
					}
				}
			}
		}
		return null;
	}

}
