/*
 * Scans installed third-party packages, turns their granted permissions into per-app records with
 * a risk level of 1 to 3, stores them through AppPermissionDb and hands the results to one
 * registered ResultCallback. buildAppInfo is the single place where a record is assembled: it
 * queries PackageManager, runs the permission group checks and calls getRiskLevel, which combines
 * getHighRiskCount and getMediumRiskCount. checkPackage, scanAndNotify and scanPackages all go
 * through buildAppInfo, then save or delete rows via saveAppInfo or AppPermissionDb.removeApp. The
 * singleton instance and its listener are shared by every caller, so whoever set the listener last
 * receives every result.
 */
package com.bratavio.sdk.privacy;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.apps.util.AppUtils;
import com.bratavio.lib.apps.util.DeviceAdminChecker;
import com.bratavio.lib.util.text.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Package-private, so code outside this package reaches it only through getInstance and the
 * package-level scan methods.
 */
class AppPrivacyScanner
{
    /**
     * Log tag passed with every LogHelper message written by this class.
     */
    private static final String TAG = "PRIVACY_ADVISOR_SDK";
    /**
     * Created lazily by getInstance and never reset, so every caller works with the same scanner
     * and listener.
     */
    private static AppPrivacyScanner instance = null;
    /**
     * Receives either a single AppPermissionRecord or a List of them through notifyListener; null
     * means results are computed and stored but not delivered.
     */
    private ResultCallback listener;

    /**
     * Builds the instance on the first call and returns that same object on every later call.
     */
    public static AppPrivacyScanner getInstance()
    {
        if(instance == null)
            instance = new AppPrivacyScanner();

        return instance;
    }

    /**
     * Replaces any earlier listener; only one callback is held at a time.
     */
    public void setListener(ResultCallback listener)
    {
        this.listener = listener;
    }

    public void clearListener()
    {
        this.listener = null;
    }

    /**
     * Refreshes one package: when buildAppInfo returns a record it is saved, otherwise the stored
     * row is deleted. The listener is notified in both cases, so it must handle a record with an
     * empty app name for packages that are gone or are not third-party apps.
     */
    public void checkPackage(final String packageName, final Context context)
    {
        AppPermissionRecord packagePermissions = buildAppInfo(packageName, context);

        if(packagePermissions == null)
        {
            // Package is no longer available: drop any stored entry for it
            packagePermissions = new AppPermissionRecord("", packageName);
            // buildAppInfo also returns null for installed packages that fail
            // AppUtils.isThirdPartyApp, so such packages are deleted here as well.
            AppPermissionDb.removeApp(packageName);
        }
        else
        {
            saveAppInfo(packagePermissions);
        }

        // The listener receives a single AppPermissionRecord here, unlike the List delivered by
        // scanAndNotify.
        notifyListener(packagePermissions);
    }

    /**
     * Runs a full scan and delivers the resulting List to the listener.
     */
    public void scanAndNotify(final Context context)
    {
        List<AppPermissionRecord> applications = scanAllInstalledApps(context);

        // When no database is open the records are not saved, yet the listener below still
        // receives the full list.
        if(PrivacyDbHelper.getDatabase() != null)
        {
            for (AppPermissionRecord record : applications)
            {
                saveAppInfo(record);
            }
        }

        notifyListener(applications);
    }

    /**
     * Takes Object because callers pass either one record or a list; the callback must check which
     * it got.
     */
    private void notifyListener(Object data)
    {
        if (listener != null)
            listener.onResult(data);
    }

    /**
     * Upserts by delete-then-insert: an existing row's trusted flag is copied into the record
     * first so that the rewrite keeps it, whatever value the record carried before.
     */
    private void saveAppInfo(AppPermissionRecord app)
    {
        if (app != null)
        {
            String packageName = app.getPkgName();

            // Only status 1 counts as trusted; any other stored value sets the flag to false.
            if (AppPermissionDb.exists(packageName))
            {
                LogHelper.log(TAG, 1, "AppPrivacyScanner: Updating " + packageName);
                // Retain trusted status in app object
                if (AppPermissionDb.getTrustedStatus(packageName) == 1)
                    app.setTrusted(true);
                else
                    app.setTrusted(false);

                // Removal comes after reading the trusted status, because the flag could no longer
                // be read once the row is gone.
                AppPermissionDb.removeApp(packageName);
            }
            // addNewApp returning -1 is treated as a failed insert; the result is only logged, not
            // reported to the caller.
            boolean dbResult = AppPermissionDb.addNewApp(app) != -1;
            LogHelper.log(TAG, 1, "AppPrivacyScanner: Added " + packageName + " in db result =" + dbResult);
        }
    }

    /**
     * Returns only third-party apps, because buildAppInfo yields null for everything else and null
     * results are dropped. On any exception the records collected so far are returned instead of
     * an empty list.
     */
    List<AppPermissionRecord> scanAllInstalledApps(final Context context)
    {
        LogHelper.log(TAG, Log.DEBUG, "AppPrivacyScanner: scanAllInstalledApps()");
        ArrayList<AppPermissionRecord> applications = new ArrayList<AppPermissionRecord>();

        try
        {
            // Flags value 0 requests basic package info only; the permission state is queried per
            // package later through checkPermission.
            List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
            for (PackageInfo i : packages)
            {
                final String packageName = i.packageName;
                AppPermissionRecord packagePermissions = buildAppInfo(packageName, context);

                // Skip duplicate entries
                if(packagePermissions != null && !applications.contains(packagePermissions))
                {
                    // The duplicate check before this add relies on AppPermissionRecord's equals
                    // and scans the whole list on each add.
                    applications.add(packagePermissions);
                }
            }
        }
        catch (Exception e)
        {
            // Errors are logged at WARN and swallowed; callers cannot tell a partial scan from a
            // complete one.
            LogHelper.log(TAG, Log.WARN, "AppPrivacyScanner: scanAllInstalledApps() exception: " + e);
        }

        return applications;
    }

    /**
     * Returns null when the package is not installed or is not a third-party app; otherwise
     * returns a record filled with the risk level and each permission group flag. Each group check
     * issues its own PackageManager queries, so one call performs many permission lookups.
     */
    AppPermissionRecord buildAppInfo(final String packageName, final Context context)
    {
        AppPermissionRecord packagePermissions = null;
        // Get package attributes
        PackageInfo packageInfo = null;
        try
        {
            // A missing package raises NameNotFoundException, which is mapped to a null result
            // rather than passed on.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            packageInfo = null;
            LogHelper.log(TAG, Log.WARN, "AppPrivacyScanner: Exception while getting packageInfo:" + e);
        }

        if (packageInfo != null)
        {
            if (AppUtils.isThirdPartyApp(context, packageInfo))
            {
                // Get application name
                String strAppName = "" + packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();

                // getRiskLevel repeats the package lookup and third-party test, so it returns -1
                // only if the package changes between the two lookups.
                int riskLevel = getRiskLevel(packageName, context);

                boolean callOrSms = hasCallOrSms(packageName, context);

                boolean personalData = hasPersonalData(packageName, context);

                boolean accounts = hasAccountPermission(packageName, context);

                boolean mediaCapture = hasMediaCapture(packageName, context);

                boolean location = hasLocationPermission(packageName, context);

                boolean netOrVpn = hasNetworkOrVpn(packageName, context);

                boolean deviceAdmin = hasDeviceAdmin(context, packageName);

                boolean communication = hasCommunicationPermission(packageName, context);

                boolean identityData = hasIdentityData(packageName, context);

                // The flag groups are passed positionally, and identityData comes before
                // deviceAdmin and communication, in a different order from the local variables
                // above. Any reordering must match the AppPermissionRecord constructor.
                packagePermissions = new AppPermissionRecord(strAppName, packageName, riskLevel, false, callOrSms,
                        personalData, accounts, mediaCapture, location, netOrVpn, identityData, deviceAdmin, communication);
            }
        }

        return packagePermissions;
    }

    /**
     * Get the application riskLevel
     *
     * @param packageName
     *            the package name of the application to check
     * @return 1, 2 or 3 as the riskLevel, or -1 if the package is missing or not a third-party app
     */
    private int getRiskLevel(String packageName, final Context context)
    {
        // Level 2 is the default and survives only when highCount is exactly 1 and mediumCount is
        // at least 2.
        int riskLevel = 2;
        // Get package attributes
        PackageInfo packageInfo = null;
        try
        {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            packageInfo = null;
            LogHelper.log(TAG, Log.WARN, "AppPrivacyScanner: Exception while getting packageInfo:" + e);
        }

        // -1 is returned when the package cannot be found or is not a third-party app.
        if (packageInfo != null && AppUtils.isThirdPartyApp(context, packageInfo))
        {
            int highCount = getHighRiskCount(packageName, context);

            // Example: an app with READ_SMS and SEND_SMS gets +1 for SMS and +1 for personal data
            // plus communication, because SMS counts as communication, so highCount is 2 and the
            // level is 3.
            if (highCount >= 2)
                riskLevel = 3;
            else
            {
                int mediumCount = getMediumRiskCount(packageName, context);

                // Example: CALL_PHONE, INTERNET and GET_ACCOUNTS give highCount 1 (calls) and
                // mediumCount 2 (internet, accounts plus communication), so the level stays 2. An
                // app with INTERNET only has highCount 0 and gets level 1.
                if (highCount != 1 || mediumCount < 2)
                {
                    riskLevel = 1;
                }
            }
        }
        else
        {
            riskLevel = -1;
        }

        return riskLevel;
    }

    /**
     * Counts risky permission combinations. Several of them require hasCommunicationPermission,
     * which INTERNET alone satisfies, so most network apps trigger every paired rule whose first
     * permission they hold. A blank package name returns 0 without any lookup.
     */
    private int getHighRiskCount(String packageName, final Context context)
    {
        int highRisk = 0;
        LogHelper.log(TAG, Log.DEBUG, "AppPrivacyScanner: getHighRiskCount()");

        if (StringUtils.isBlank(packageName))
            return highRisk;

        if (hasInternetPermission(packageName, context))
        {
            if (hasKeyguardPermission(packageName, context))
            {
                // Assigns 2 instead of adding to the count. This is the first rule evaluated, so
                // the value is equal to adding 2, and it alone is enough for risk level 3.
                highRisk = 2;
                LogHelper.log(TAG, 1, "AppPrivacyScanner: internet+keyguard: true");
            }
        }

        // Calls and SMS count on their own, without needing a communication permission; an app
        // with both reaches 2 from these rules alone.
        if (hasCallPermission(packageName, context))
        {
            LogHelper.log(TAG, 1, "AppPrivacyScanner: make calls: true");
            highRisk++;
        }

        if (hasSmsPermission(packageName, context))
        {
            LogHelper.log(TAG, 1, "AppPrivacyScanner: send sms: true");
            highRisk++;
        }

        // Personal data means call log, READ_SMS, contacts or bookmarks access; it counts only
        // when paired with a communication permission.
        if (hasPersonalData(packageName, context))
        {
            if (hasCommunicationPermission(packageName, context))
            {
                LogHelper.log(TAG, 1, "AppPrivacyScanner: personal data+communication: true");
                highRisk++;
            }
        }

        if (hasMediaCapture(packageName, context))
        {
            if (hasCommunicationPermission(packageName, context))
            {
                LogHelper.log(TAG, 1, "AppPrivacyScanner: capture media+communication: true");
                highRisk++;
            }
        }

        // Device admin status comes from DeviceAdminChecker rather than from a permission check.
        if (hasDeviceAdmin(context, packageName))
        {
            if (hasCommunicationPermission(packageName, context))
            {
                LogHelper.log(TAG, 1, "AppPrivacyScanner: device admin+communication: true");
                highRisk++;
            }
        }

        if (hasIdentityData(packageName, context))
        {
            if (hasCommunicationPermission(packageName, context))
            {
                LogHelper.log(TAG, 1, "AppPrivacyScanner: identity+communication: true");
                highRisk++;
            }
        }

        LogHelper.log(TAG, 1, "AppPrivacyScanner: getHighRiskCount() returning:" + highRisk);

        return highRisk;
    }

    /**
     * Scores lighter signals from 0 to 4. getRiskLevel consults it only when highCount is below 2,
     * and it matters only when highCount is exactly 1.
     */
    private int getMediumRiskCount(String packageName, final Context context)
    {
        int mediumRisk = 0;
        LogHelper.log(TAG, Log.DEBUG, "AppPrivacyScanner: getMediumRiskCount()");

        if (StringUtils.isBlank(packageName))
            return mediumRisk;

        // INTERNET alone adds 1, and it also satisfies the communication requirement below, so
        // internet plus location gives 2.
        if (hasInternetPermission(packageName, context))
        {
            LogHelper.log(TAG, 1, "AppPrivacyScanner: internet: true");
            mediumRisk++;
        }

        // Location and accounts are scored only inside this block, so without any communication
        // permission neither adds to the count.
        if(hasCommunicationPermission(packageName, context))
        {
            if(hasLocationPermission(packageName, context))
            {
                LogHelper.log(TAG, 1, "AppPrivacyScanner: location+communication: true");
                mediumRisk++;
            }

            if(hasAccountPermission(packageName, context))
            {
                LogHelper.log(TAG, 1, "AppPrivacyScanner: accounts+communication: true");
                mediumRisk++;
            }
        }

        // Device admin adds here with no pairing, while getHighRiskCount counts it only together
        // with communication.
        if(hasDeviceAdmin(context, packageName))
        {
            LogHelper.log(TAG, 1, "AppPrivacyScanner: device admin: true");
            mediumRisk++;
        }

        LogHelper.log(TAG, 1, "AppPrivacyScanner: getMediumRiskCount() returning:" + mediumRisk);

        return mediumRisk;
    }

    /**
     * Delegates to DeviceAdminChecker; its parameter order (context first) differs from the other
     * checks.
     */
    private static boolean hasDeviceAdmin(final Context context, final String packageName)
    {
        return DeviceAdminChecker.hasDeviceAdmin(context, packageName);
    }

    /**
     * True if any of the three location permissions is granted; the checks stop at the first
     * match.
     */
    private static boolean hasLocationPermission(final String packageName, final Context context)
    {
        return (context.getPackageManager().checkPermission(
                "android.permission.ACCESS_COARSE_LOCATION", packageName) == PackageManager.PERMISSION_GRANTED)
                || (context.getPackageManager().checkPermission(
                "android.permission.LOCATION_HARDWARE", packageName) == PackageManager.PERMISSION_GRANTED)
                || (context.getPackageManager().checkPermission(
                "android.permission.ACCESS_FINE_LOCATION", packageName) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Identity data means calendar, phone state or profile access.
     */
    private static boolean hasIdentityData(String packageName, final Context context)
    {
        return hasCalendarPermission(packageName, context) || hasPhoneStatePermission(packageName, context)
                || hasProfilePermission(packageName, context);
    }

    /**
     * Used only for the record's network flag; the risk counters call hasInternetPermission
     * directly.
     */
    private static boolean hasNetworkOrVpn(String packageName, final Context context)
    {
        return (hasInternetPermission(packageName, context) || hasVpnPermission(
                packageName, context));
    }

    /**
     * Feeds the record flag only; getHighRiskCount checks calls and SMS separately so that each
     * can add 1.
     */
    private static boolean hasCallOrSms(String packageName, final Context context)
    {
        return (hasCallPermission(packageName, context) || hasSmsPermission(packageName, context));
    }

    /**
     * Camera, the audio permissions (including MODIFY_AUDIO_SETTINGS) and video output capture all
     * count as media capture.
     */
    private static boolean hasMediaCapture(String packageName, final Context context)
    {
        return (hasCameraPermission(packageName, context) || hasAudioPermission(packageName, context)
        || hasVideoCapturePermission(packageName, context));
    }

    /**
     * Combines read access to call logs, SMS, contacts and bookmarks; write-only call log,
     * contacts or bookmarks permissions also qualify here.
     */
    private static boolean hasPersonalData(String packageName, final Context context)
    {
        return (hasCallLogPermission(packageName, context) || hasReadSmsPermission(packageName, context)
                || hasContactsPermission(packageName, context) || hasBookmarksPermission(packageName, context));
    }

    /**
     * Any one of the five account-related permissions makes this true.
     */
    private static boolean hasAccountPermission(String packageName, final Context context)
    {
        return (context.getPackageManager().checkPermission(
                "android.permission.AUTHENTICATE_ACCOUNTS", packageName) == PackageManager.PERMISSION_GRANTED)
                || (context.getPackageManager().checkPermission(
                "android.permission.GET_ACCOUNTS", packageName) == PackageManager.PERMISSION_GRANTED)
                || (context.getPackageManager().checkPermission(
                "android.permission.ACCOUNT_MANAGER", packageName) == PackageManager.PERMISSION_GRANTED)
                || (context.getPackageManager().checkPermission(
                "android.permission.MANAGE_ACCOUNTS", packageName) == PackageManager.PERMISSION_GRANTED)
                || (context.getPackageManager().checkPermission(
                "android.permission.USE_CREDENTIALS", packageName) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Intercepting outgoing calls counts the same as placing calls.
     */
    private static boolean hasCallPermission(final String packageName, final Context context)
    {
        return (context.getPackageManager().checkPermission(
                "android.permission.PROCESS_OUTGOING_CALLS", packageName) == PackageManager.PERMISSION_GRANTED)
                || (context.getPackageManager().checkPermission(
                "android.permission.CALL_PHONE", packageName) == PackageManager.PERMISSION_GRANTED)
                || (context.getPackageManager().checkPermission(
                "android.permission.CALL_PRIVILEGED", packageName) == PackageManager.PERMISSION_GRANTED);
    }

    private static boolean hasReadSmsPermission(final String packageName, final
                                         Context context)
    {
        return (context.getPackageManager().checkPermission(
                "android.permission.READ_SMS", packageName) == PackageManager.PERMISSION_GRANTED);
    }

    private static boolean hasContactsPermission(final String packageName, final Context context)
    {
        // Uses the non-short-circuit |, so both permissions are always queried; the boolean result
        // equals ||.
        return (context.getPackageManager().checkPermission(
                "android.permission.READ_CONTACTS", packageName) == PackageManager.PERMISSION_GRANTED)
                | (context.getPackageManager().checkPermission(
                "android.permission.WRITE_CONTACTS", packageName) == PackageManager.PERMISSION_GRANTED);
    }

    private static boolean hasVideoCapturePermission(final String packageName, final Context context)
    {
        return  (context.getPackageManager().checkPermission(
                "android.permission.CAPTURE_SECURE_VIDEO_OUTPUT", packageName) == PackageManager.PERMISSION_GRANTED)
                || (context.getPackageManager().checkPermission(
                "android.permission.CAPTURE_VIDEO_OUTPUT", packageName) == PackageManager.PERMISSION_GRANTED);
    }

    private static boolean hasCameraPermission(final String packageName, final Context context)
    {
        return (context.getPackageManager().checkPermission(
                "android.permission.CAMERA", packageName) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * MODIFY_AUDIO_SETTINGS alone is enough to flag audio, and therefore media capture.
     */
    private static boolean hasAudioPermission(final String packageName, final Context context)
    {
        return (context
                .getPackageManager().checkPermission("android.permission.RECORD_AUDIO", packageName) == PackageManager.PERMISSION_GRANTED)
                || (context.getPackageManager().checkPermission(
                "android.permission.MODIFY_AUDIO_SETTINGS", packageName) == PackageManager.PERMISSION_GRANTED)
                || (context.getPackageManager().checkPermission(
                "android.permission.CAPTURE_AUDIO_OUTPUT", packageName) == PackageManager.PERMISSION_GRANTED);
    }

    private static boolean hasCallLogPermission(final String packageName, final Context context)
    {
        return (context.getPackageManager().checkPermission(
                "android.permission.READ_CALL_LOG", packageName) == PackageManager.PERMISSION_GRANTED)
                || (context.getPackageManager().checkPermission(
                "android.permission.WRITE_CALL_LOG", packageName) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Receiving SMS counts as well as sending and writing; this check also feeds
     * hasCommunicationPermission.
     */
    private static boolean hasSmsPermission(final String packageName, final Context context)
    {
        return (context.getPackageManager().checkPermission(
                "android.permission.SEND_SMS", packageName) == PackageManager.PERMISSION_GRANTED)
                || (context.getPackageManager().checkPermission(
                "android.permission.WRITE_SMS", packageName) == PackageManager.PERMISSION_GRANTED)
                || (context.getPackageManager().checkPermission(
                "android.permission.RECEIVE_SMS", packageName) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Used only as part of hasCommunicationPermission.
     */
    private static boolean hasBluetoothPermission(String packageName, final Context context)
    {
        return (context.getPackageManager().checkPermission(
                "android.permission.BLUETOOTH", packageName) == PackageManager.PERMISSION_GRANTED)
                || (context.getPackageManager().checkPermission(
                "android.permission.BLUETOOTH_ADMIN", packageName) == PackageManager.PERMISSION_GRANTED);
    }

    private static boolean hasNfcPermission(String packageName, final Context context)
    {
        return (context.getPackageManager().checkPermission("android.permission.NFC",
                packageName) == PackageManager.PERMISSION_GRANTED);
    }

    private static boolean hasCalendarPermission(String packageName, final Context context)
    {
        return (context.getPackageManager().checkPermission(
                "android.permission.READ_CALENDAR", packageName) == PackageManager.PERMISSION_GRANTED)
                || (context.getPackageManager().checkPermission(
                "android.permission.WRITE_CALENDAR", packageName) == PackageManager.PERMISSION_GRANTED);
    }

    private static boolean hasPhoneStatePermission(String packageName, final Context context)
    {
        return (context
                .getPackageManager()
                .checkPermission("android.permission.READ_PHONE_STATE", packageName) == PackageManager.PERMISSION_GRANTED)
                || (context
                .getPackageManager()
                .checkPermission("android.permission.MODIFY_PHONE_STATE", packageName) == PackageManager.PERMISSION_GRANTED);
    }

    private static boolean hasProfilePermission(String packageName, final Context context)
    {
        return (context
                .getPackageManager()
                .checkPermission("android.permission.READ_PROFILE", packageName) == PackageManager.PERMISSION_GRANTED)
                || (context.getPackageManager().checkPermission(
                "android.permission.WRITE_PROFILE", packageName) == PackageManager.PERMISSION_GRANTED);
    }

    private static boolean hasBookmarksPermission(final String packageName, final Context context)
    {
        return (context
                .getPackageManager()
                .checkPermission("android.permission.READ_HISTORY_BOOKMARKS", packageName) == PackageManager.PERMISSION_GRANTED)
                || (context
                .getPackageManager()
                .checkPermission("android.permission.WRITE_HISTORY_BOOKMARKS", packageName) == PackageManager.PERMISSION_GRANTED);
    }

    private static boolean hasVpnPermission(String packageName, final Context context)
    {
        return (context
                .getPackageManager()
                .checkPermission("android.permission.BIND_VPN_SERVICE", packageName) == PackageManager.PERMISSION_GRANTED)
                || (context
                .getPackageManager()
                .checkPermission("android.permission.WRITE_APN_SETTINGS", packageName) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Any channel that can move data off the device: Bluetooth, INTERNET, NFC or SMS. This check
     * gates most of the high-risk pair rules.
     */
    private static boolean hasCommunicationPermission(String packageName, final Context context)
    {
        return (hasBluetoothPermission(packageName, context)
                || hasInternetPermission(packageName, context)
                || hasNfcPermission(packageName, context)
                || hasSmsPermission(packageName, context));
    }

    /**
     * INTERNET is checked directly in both risk counters and indirectly through
     * hasCommunicationPermission.
     */
    private static boolean hasInternetPermission(String packageName, final Context context)
    {
        return (context.getPackageManager().checkPermission(
                "android.permission.INTERNET", packageName) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Only meaningful together with INTERNET in getHighRiskCount, where the pair scores 2.
     */
    private static boolean hasKeyguardPermission(String packageName, final Context context)
    {
        return (context.getPackageManager().checkPermission(
                "android.permission.DISABLE_KEYGUARD", packageName) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Rechecks packages taken from stored rows: entries whose package is gone or no longer
     * third-party are deleted, and the others are rebuilt and saved again. Nothing is sent to the
     * listener.
     */
    void scanPackages(final Context context, ArrayList<String> dbPackageArray)
    {
        for (String packageName : dbPackageArray)
        {
            AppPermissionRecord packagePermissions = buildAppInfo(packageName, context);
            if (packagePermissions == null)
            {
                AppPermissionDb.removeApp(packageName);
            }
            else
            {
                // saveAppInfo replaces this flag with the stored status whenever a row already
                // exists, so true reaches the database only for packages that have no stored row
                // at that moment.
                packagePermissions.setTrusted(true);
                saveAppInfo(packagePermissions);
            }
        }
    }
}
