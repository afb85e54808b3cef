/*
 * Carries out the SDK's privacy operations behind the public entry points: it keeps the host
 * context, creates and deletes the report database, and runs scans. start registers a
 * package-change receiver on the application context and launches a background ScanTask2 thread,
 * with the listener handed to the AppPrivacyScanner singleton; stop unregisters the receiver and
 * clears that listener. The static appContext, started and packageReceiver fields are shared
 * across these calls, so initialize must come before start, and destroy relies on appContext until
 * its last step. Report and permission queries go straight to AppPermissionDb or the
 * PackageManager.
 */
package com.bratavio.sdk.privacy;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.bratavio.lib.apps.util.AppUtils;
import com.bratavio.lib.logging.LogHelper;

import java.util.ArrayList;
import java.util.List;

class PrivacyController
{
    /**
     * Host context from initialize; start does nothing while it is null, and destroy sets it back
     * to null after its own cleanup.
     */
    static Context appContext = null;
    /**
     * Set by start to block a second concurrent start; stop does not clear it.
     */
    static boolean started = false;
    /**
     * Receiver from the latest registerReceiver call; unregisterReceiver uses it but does not
     * reset it to null.
     */
    private static PackageChangeReceiver packageReceiver = null;

    static boolean initialize(Context context)
    {
        appContext = context;
        // The return value reflects only database creation; appContext is stored even when
        // creation fails.
        boolean created = PrivacyDbHelper.createDb(context);
        return created;
    }

    static synchronized void start(ResultCallback listener)
    {
        // Does nothing while a start's scan is still running (ScanTask2 clears started when it
        // ends). A null appContext, before initialize or after destroy, also makes this do nothing.
        if (!started && appContext != null)
        {
            started = true;
            // The receiver is registered before the initial scan thread starts; any receiver left
            // from an earlier start is unregistered first.
            unregisterReceiver(appContext);
            registerReceiver(appContext);
            if (listener != null)
            {
                // A null listener keeps whatever listener the scanner already holds.
                AppPrivacyScanner.getInstance().setListener(listener);
            }
            new Thread(new ScanTask2()).start();
        }
    }

    static void stop()
    {
        // Called after destroy, this passes a null appContext; the NullPointerException from
        // getApplicationContext is caught inside unregisterReceiver.
        unregisterReceiver(appContext);
        // remove listener
        AppPrivacyScanner.getInstance().clearListener();
    }

    static void destroy()
    {
        // deleteDb and stop both read appContext, so it is nulled only after them; clearing it
        // first would pass null to both.
        PrivacyDbHelper.deleteDb(appContext);
        PrivacyController.stop();
        appContext = null;
    }

    static List<AppPermissionRecord> getReports(int trustFilter, int catFilter)
    {
        return AppPermissionDb.getAppsForFilters(trustFilter, catFilter);
    }

    static List<String> getNonDangerousPermissions(Context context, String packageName)
    {
        List<String> nonDangerousPermissions = null;
        List<String> dangerousPermission = null;
        try
        {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = null;
            try
            {
                // Flags 0 only checks that the package exists; a NameNotFoundException is logged
                // and leaves packageInfo null, so the method returns null.
                packageInfo = packageManager.getPackageInfo(packageName, 0);
            }
            catch (PackageManager.NameNotFoundException e)
            {
                LogHelper.log("PRIVACY_ADVISOR_SDK", 5, "Controller: Exception while getting packageInfo:" + e);
            }
            // Packages that AppUtils does not count as third-party also yield null rather than an
            // empty list.
            if (packageInfo != null && AppUtils.isThirdPartyApp(context, packageInfo))
            {
                // The second lookup with GET_PERMISSIONS fills requestedPermissions; any exception
                // from here on is swallowed below, and the method returns what was built so far.
                PackageInfo installedPackage = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
                dangerousPermission = getDangerousPermissions();
                // requestedPermissions is null for a package that requests nothing, which gives
                // null again; an empty list comes back only when every requested permission is
                // excluded. Example: a package requesting INTERNET and VIBRATE yields [VIBRATE],
                // since INTERNET is on the exclusion list.
                if (installedPackage.requestedPermissions != null)
                {
                    nonDangerousPermissions = new ArrayList<String>();
                    for (String permission : installedPackage.requestedPermissions)
                    {
                        // Exact string match against the fixed list, so any permission name not
                        // written there passes through.
                        if (!dangerousPermission.contains(permission))
                            nonDangerousPermissions.add(permission);
                    }
                }
            }

        }
        catch (Exception e)
        {}
        return nonDangerousPermissions;
    }

    /**
     * Builds a new exclusion list on every call, so a caller may modify it without affecting later
     * calls; membership is tested with List.contains, a linear scan.
     */
    private static List<String> getDangerousPermissions()
    {
        List<String> dangerousPermission = new ArrayList<String>();
        dangerousPermission.add("android.permission.ACCESS_COARSE_LOCATION");
        dangerousPermission.add("android.permission.ACCESS_FINE_LOCATION");
        dangerousPermission.add("android.permission.LOCATION_HARDWARE");
        dangerousPermission.add("android.permission.READ_PHONE_STATE");
        dangerousPermission.add("android.permission.MODIFY_PHONE_STATE");
        dangerousPermission.add("android.permission.READ_CALENDAR");
        dangerousPermission.add("android.permission.WRITE_CALENDAR");
        dangerousPermission.add("android.permission.RECEIVE_SMS");
        dangerousPermission.add("android.permission.SEND_SMS");
        dangerousPermission.add("android.permission.WRITE_SMS");
        dangerousPermission.add("android.permission.PROCESS_OUTGOING_CALLS");
        dangerousPermission.add("android.permission.CALL_PHONE");
        dangerousPermission.add("android.permission.CALL_PRIVILEGED");
        dangerousPermission.add("android.permission.READ_CONTACTS");
        dangerousPermission.add("android.permission.WRITE_CONTACTS");
        dangerousPermission.add("android.permission.READ_SMS");
        dangerousPermission.add("android.permission.READ_CALL_LOG");
        dangerousPermission.add("android.permission.WRITE_CALL_LOG");
        dangerousPermission.add("android.permission.READ_HISTORY_BOOKMARKS");
        dangerousPermission.add("android.permission.WRITE_HISTORY_BOOKMARKS");
        // networking
        dangerousPermission.add("android.permission.INTERNET");
        dangerousPermission.add("android.permission.CHANGE_NETWORK_STATE");
        dangerousPermission.add("android.permission.BIND_VPN_SERVICE");
        dangerousPermission.add("android.permission.WRITE_APN_SETTINGS");
        // accounts
        dangerousPermission.add("android.permission.AUTHENTICATE_ACCOUNTS");
        dangerousPermission.add("android.permission.GET_ACCOUNTS");
        dangerousPermission.add("android.permission.ACCOUNT_MANAGER");
        dangerousPermission.add("android.permission.MANAGE_ACCOUNTS");
        dangerousPermission.add("android.permission.USE_CREDENTIALS");
        dangerousPermission.add("android.permission.READ_PROFILE");
        dangerousPermission.add("android.permission.WRITE_PROFILE");
        // multimedia
        dangerousPermission.add("android.permission.CAMERA");
        dangerousPermission.add("android.permission.RECORD_AUDIO");
        dangerousPermission.add("android.permission.MODIFY_AUDIO_SETTINGS");
        dangerousPermission.add("android.permission.CAPTURE_AUDIO_OUTPUT");
        dangerousPermission.add("android.permission.CAPTURE_SECURE_VIDEO_OUTPUT");
        dangerousPermission.add("android.permission.CAPTURE_VIDEO_OUTPUT");
        dangerousPermission.add("android.permission.BIND_DEVICE_ADMIN");
        return dangerousPermission;
    }

    /**
     * Registers a receiver for package install, removal and change events
     */
    private static void registerReceiver(final Context context)
    {
        // A new receiver object replaces the field each time, so a later unregisterReceiver
        // reaches only this latest one.
        packageReceiver = new PackageChangeReceiver();
        // get filter for receiver
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package: URI as their data, so without this scheme the filter
        // would match none of them.
        packageFilter.addDataScheme("package");

        try
        {
            // Registering on the application context ties the receiver to the application rather
            // than to the caller's component; failures are ignored, and packageReceiver stays set
            // either way.
            Context applicationContext = context.getApplicationContext();
            applicationContext.registerReceiver(packageReceiver, packageFilter);
        }
        catch (Exception e)
        {
        }
    }

    private static void unregisterReceiver(Context context)
    {
        // Skips the call when no receiver was ever created.
        if (packageReceiver != null)
        {
            try
            {
                Context applicationContext = context.getApplicationContext();
                // Unregistering a receiver that is not registered throws IllegalArgumentException,
                // which the empty catch absorbs, so repeated stop calls do not throw.
                applicationContext.unregisterReceiver(packageReceiver);
            }
            catch (Exception e)
            {
            }
        }
    }

}
