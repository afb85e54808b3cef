/*
 * Builds notification texts by inserting an app label into one of three message templates with
 * String.format.
 */
package com.bratavio.platform.scan.storage.notification;

import com.bratavio.platform.scan.ScanConstants;
import com.bratavio.platform.utils.AppInfo2;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.sdk.antivirus.ApplicationThreat;
import com.bratavio.sdk.antivirus.InstalledApp;

public class ThreatNotifications
{
	/**
	 * The templates are looked up once, when the class is initialized, and every later call reuses
	 * those strings.
	 */
	private static final String threatFoundMessage = ResourceUtils.getString(ScanConstants.msg_notification_threat_found);
	private static final String scanningMessage = ResourceUtils.getString(ScanConstants.msg_notification_threat_scanning);
	private static final String cleanMessage = ResourceUtils.getString(ScanConstants.msg_notification_threat_clean);
	
	public static final String formatThreatFound(ApplicationThreat threat)
	{
		// Each formatter dereferences its argument, so passing null throws NullPointerException.
		return String.format(threatFoundMessage, threat.appLabel);
	}

	public static final String formatScanning(AppInfo2 appInfo)
	{
		return String.format(scanningMessage, appInfo.getLabel());
	}

	public static final String formatClean(InstalledApp appInfo)
	{
		return String.format(cleanMessage, appInfo.appLabel);
	}
}
