/*
 * Finds the package that serves Google Play Services and reports its availability and version
 * code. getPlayServicesVersion asks getRegisterPackageName for a package name, then reads that
 * package's versionCode from PackageManager. The name comes from the first REGISTER-intent service
 * granted the RECEIVE permission, then the gms package, then the gsf package.
 * isGooglePlayServicesAvailable relies on GoogleApiAvailability instead and shares no state with
 * the other two methods.
 */
package com.bratavio.lib.jobscheduler;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;
import java.util.Iterator;

public class PlayServicesUtil
{
  /**
   * This field is public and not final, so any code can reassign it at runtime.
   */
  public static int requiredVersionCode = 7562030;

  public static boolean isGooglePlayServicesAvailable(Context context)
  {
    com.google.android.gms.common.GoogleApiAvailability availability = com.google.android.gms.common.GoogleApiAvailability.getInstance();
    // Only SUCCESS counts. Any other status code from GoogleApiAvailability, such as a missing or
    // outdated install, yields false.
    return (availability != null) && (availability.isGooglePlayServicesAvailable(context) == com.google.android.gms.common.ConnectionResult.SUCCESS);
  }

  public static int getPlayServicesVersion(Context context)
  {
    // Stays -1 whenever the package lookup throws NameNotFoundException.
    int version = -1;
    PackageManager packageManager = context.getPackageManager();
    try
    {
      String packageName = getRegisterPackageName(context);
      Log.d("JS", "Google Play Service Manager : Package name : " + packageName);
      version = packageManager.getPackageInfo(packageName, 0).versionCode;
    }
    catch (PackageManager.NameNotFoundException localNameNotFoundException)
    {
      // version stays -1 when the package is missing
    }
    return version;
  }

  public static String getRegisterPackageName(Context context)
  {
    PackageManager packageManager = context.getPackageManager();
    // Handlers are tried in the order PackageManager lists them, and the first one granted the
    // permission wins.
    Iterator iterator = packageManager.queryIntentServices(new Intent("com.google.android.c2dm.intent.REGISTER"), 0).iterator();
    while (iterator.hasNext())
    {
      ResolveInfo resolveInfo = (ResolveInfo)iterator.next();
      // Handlers without the permission are skipped rather than returned.
      if (packageManager.checkPermission("com.google.android.c2dm.permission.RECEIVE", resolveInfo.serviceInfo.packageName) == PackageManager.PERMISSION_GRANTED)
        return resolveInfo.serviceInfo.packageName;
    }
    Log.d("JS", "Google Play Service Manager : Failed to resolve REGISTER intent");
    // The fallback tries gms first and then gsf. It reaches the final null only if both lookups
    // throw.
    try
    {
      return packageManager.getApplicationInfo("com.google.android.gms", 0).packageName;
    }
    catch (PackageManager.NameNotFoundException localNameNotFoundException1)
    {
      try
      {
        return packageManager.getApplicationInfo("com.google.android.gsf", 0).packageName;
      }
      catch (PackageManager.NameNotFoundException localNameNotFoundException2)
      {
        Log.e("JS", "Google Play Service Manager : Both Google Play Services and legacy GSF package are missing");
      }
    }
    return null;
  }
}
