package com.bratavio.platform.playservices;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.google.android.gms.common.GoogleApiAvailability;
import com.bratavio.lib.logging.LogHelper;

import java.util.List;

@Deprecated
public class PlayServicesHelper {

    public static int clientVersion = 7562030;

    /* This method checks if a compatible version of Google play services is available*/
    public static boolean isAvailable(Context context){
        // A null instance, or any result other than 0, counts as unavailable.
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        if(availability != null && availability.isGooglePlayServicesAvailable(context) == 0){
            return true;
        }
        return false;
    }
    /* This method returns package name of the service which can receive the message
    */
    public static String getServicePackageName(Context context){
        // Lookup order is a service for the REGISTER intent that holds the RECEIVE permission,
        // then the gms package, then the gsf package. Returns null if none is found.
        PackageManager manager = context.getPackageManager();

        Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
        List<ResolveInfo> services = manager.queryIntentServices(intent, 0);

        // The first match in query order wins. An empty list falls through to the package lookups.
        for(ResolveInfo info : services){
            String servicePackage = info.serviceInfo.packageName;
            // we don't actually care what this service does intent wise, only the permission matters.
            if(manager.checkPermission("com.google.android.c2dm.permission.RECEIVE", servicePackage) == PackageManager.PERMISSION_GRANTED){
                //Return service package name whose permission is com.google.android.c2dm.permission.RECEIVE
                return servicePackage;
            }
        }
        LogHelper.log("GENERAL", 1,"Google Play Service Manager : Failed to resolve REGISTER intent");

        // Let's try to query the GMS package outright.
        String googlePlayPackageName = null;
        try {
            // getApplicationInfo throws NameNotFoundException when the package is not installed,
            // which moves on to the next fallback.
            ApplicationInfo info = manager.getApplicationInfo(
                    "com.google.android.gms", 0);
            googlePlayPackageName = info.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            // Try to resolve the legacy GSF package as a fallback.
            try {
                ApplicationInfo info = manager.getApplicationInfo(
                        "com.google.android.gsf", 0);
                googlePlayPackageName = info.packageName;
            } catch (PackageManager.NameNotFoundException gfe) {
                LogHelper.log("GENERAL", 5,"Google Play Service Manager : Both Google Play Services and legacy GSF package are missing");
            }
        }
        return googlePlayPackageName;
    }

    /* This method returns version code of the service which can receive the message
    */
    public static int getVersionCode(Context aContext){
        PackageManager manager = aContext.getPackageManager();
        // Stays -1 when getPackageInfo throws NameNotFoundException.
        int versionCode = -1;
        try {
            String gsfPackage = getServicePackageName(aContext);
            LogHelper.log("GENERAL", 1,"Google Play Service Manager : Package name : "+gsfPackage);
            PackageInfo packageInfo = manager.getPackageInfo(gsfPackage, 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }
}
