package com.bratavio.sdk.antivirus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.sdk.optimizescan.AppScanInfo;
import com.bratavio.sdk.optimizescan.OptimizeScan;

public class AntivirusInstallReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		if(action.equals(Intent.ACTION_PACKAGE_ADDED))
		{
			String packageName = intent.getData().getEncodedSchemeSpecificPart();
			LogHelper.log("AntivirusSDK", Log.DEBUG, "AntivirusApplicationInstallReceiver : action: " + action + " packageName: " + packageName);

			//RTP Scan
			RealTimeScanner.getInstance().scanApp(packageName);

			// The real-time scan above runs for both new installs and the ADDED broadcast of an
			// update.
			boolean isReplacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
			LogHelper.log("AntivirusSDK", Log.DEBUG, "AntivirusApplicationInstallReceiver : isReplacing: " + isReplacing);
			// Only new installs reach onAppInstalled; updates reach OptimizeScan through the
			// REPLACED branch, so they are not reported twice.
			if(isReplacing == false)
			{
				// When optimize scan is off, OptimizeScan is not told of this install.
				if(ThreatScanner.getInstance().isOptimizeScanEnabled())
				{
					AppScanInfo appScanInfo = new AppScanInfo(packageName);
					OptimizeScan.onAppInstalled(context, appScanInfo);
				}
			}
		}
		else if(action.equals(Intent.ACTION_PACKAGE_REPLACED))
		{
			//On an app update the receiver is triggered twice:
			//once as PACKAGE_ADDED with replacing extra
			//again as PACKAGE_REPLACED
			String packageName = intent.getData().getEncodedSchemeSpecificPart();
			LogHelper.log("AntivirusSDK", Log.DEBUG, "AntivirusApplicationInstallReceiver : action: " + action + " packageName: " + packageName);

			// As with installs, the upgrade is not reported to OptimizeScan while optimize scan is
			// off.
			if(ThreatScanner.getInstance().isOptimizeScanEnabled())
			{
				AppScanInfo appScanInfo = new AppScanInfo(packageName);
				OptimizeScan.onAppUpgrade(context, appScanInfo);
			}
		}
	}
}
