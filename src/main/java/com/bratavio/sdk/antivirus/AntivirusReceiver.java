/*
 * Handles package-removal broadcasts that are not part of an update. It closes the package's
 * threat records, drops its exclusion entry and notifies the cloud scanner, and reports to
 * OptimizeScan only when optimize scan is on. Other actions are ignored.
 */
package com.bratavio.sdk.antivirus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.sdk.optimizescan.OptimizeScan;

public class AntivirusReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // When EXTRA_REPLACING is true, the removal is the first half of an app update, so the
        // package's records are left alone.
        if (action.equals(Intent.ACTION_PACKAGE_REMOVED) && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false))
        {
            // The data URI has the form "package:<name>", so its scheme-specific part is the
            // package name.
            String packageName = intent.getData().getEncodedSchemeSpecificPart();
            LogHelper.log("AntivirusSDK", Log.DEBUG, "AntivirusReceiver : "+packageName+" uninstalled");
            // Threat, exclusion and cloud records are updated on every uninstall; OptimizeScan is
            // told only if optimize scan is on.
            ThreatsDb.getInstance().updateResolutionAsResolved(packageName);
            ExclusionListDb.removeExcludedEntry(0, packageName);
            CloudScanner.getInstance().notifyUninstalledApp(packageName);
            if(ThreatScanner.getInstance().isOptimizeScanEnabled())
			{
				OptimizeScan.onAppUninstalled(context, packageName);
			}
        }
    }
}
