package com.bratavio.sdk.privacy;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * This class has provision for PrivacyAdvisor features.
 */
public class PrivacyAdvisor
{
    /**
     * Set by initialize, from the database creation result, and cleared by destroy; start, stop, getReports and
     * isAllowed throw while it is false.
     */
    static private boolean initialized = false;

    /**
     * This method will be used for initializing PrivacyAdvisor
     *
     * @param context          Context of Host Application
     * @return True if it is successfully initialized
     */
    public static boolean initialize(Context context)
    {
        // A failed database creation leaves the flag false, so the guarded calls keep throwing
        // until initialize succeeds.
        initialized = PrivacyController.initialize(context);
        return initialized;
    }

    /**
     * This method will be used for destroying PrivacyAdvisor. All resources are freed after calling this method.
     */
    public static void destroy()
    {
        initialized = false;
        PrivacyController.destroy();
    }

    /**
     * This method will be used to start scanning. PrivacyAdvisor must be initialized before calling this method.
     *
     * @param listener Listener to update the status of scanning
     */
    public static synchronized void start(ResultCallback listener)
    {
        if (!initialized)
            throw new IllegalStateException("SDK Not Initialized");
        PrivacyController.start(listener);
    }

    /**
     * This method will be used for stopping PrivacyAdvisor. No new packages will be scanned after calling this method.
     */
    public static void stop()
    {
        if (!initialized)
            throw new IllegalStateException("SDK Not Initialized");
        PrivacyController.stop();
    }

    /**
     * This method will be used to retrieve the stored app reports
     *
     * @return Returns the List of app reports that match the given trust and category filters
     */
    public static List<AppPermissionRecord> getReports(int trustFilter, int catFilter)
    {
        if (!initialized)
            throw new IllegalStateException("SDK Not Initialized");
        return PrivacyController.getReports(trustFilter, catFilter);
    }

    /**
     * This method will be used to retrieve Report for package specific
     *
     * @param context     application Context
     * @param packageName application package name
     * @return Returns the report of the package
     */
    public static AppPermissionRecord getReport(Context context, String packageName)
    {
        // Once initialized, the stored report is read from the database; otherwise a report is
        // built on demand from the installed package, so this works without initialize.
        if (initialized)
            return AppPermissionDb.getAppInfo(packageName);
        else
        {
            return AppPrivacyScanner.getInstance().buildAppInfo(packageName, context);
        }
    }

    /**
     * This method will be used to set app as Allowed/UnAllowed
     *
     * @param appPackage Application Package to be marked
     * @param allowed    true if want to mark as allowed else false
     * @return true if markAsAllowed operation is successful else false
     */
    public static boolean isAllowed(String appPackage, boolean allowed)
    {
        if (!initialized)
            throw new IllegalStateException("SDK Not Initialized");
        // Allowed is stored as 1 and not allowed as 0; a result of 0 or less from setTrustStatus
        // returns false, for example 0 when no row for the package was updated.
        return (AppPermissionDb.setTrustStatus(appPackage, allowed ? 1 : 0) <= 0) ? false : true;
    }

    /**
     * This method will be used to submit the list of packages for scanning
     *
     * @param context     application Context
     * @param packageList The list containing the package names as elements which are scanned for privacy
     */
    public static void submitPackages(Context context, ArrayList<String> packageList)
    {
        // Initializes on demand instead of throwing; the result is not checked, so scanPackages
        // runs even if initialize returned false.
        if (!initialized)
            initialize(context);
        AppPrivacyScanner.getInstance().scanPackages(context, packageList);
    }

    /**
     * This method will return the requested permissions of a third party package, leaving out the dangerous ones
     *
     * @param context     application Context
     * @param packageName application package name
     * @return The list of permission, or null if unavailable
     */
    public static List<String> getPackagePermissions(Context context, String packageName)
    {
        // No initialization check, so this can be called before initialize.
        return PrivacyController.getNonDangerousPermissions(context, packageName);
    }

}
