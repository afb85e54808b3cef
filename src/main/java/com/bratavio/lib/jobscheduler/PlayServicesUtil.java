package com.bratavio.lib.jobscheduler;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;
import java.util.Iterator;

public class PlayServicesUtil
{
  public static int requiredVersionCode = 7562030;

  /**
   * Returns false both when no availability instance is obtained and when the check gives any
   * non-zero result.
   */
  public static boolean isGooglePlayServicesAvailable(Context paramContext)
  {
    com.google.android.gms.common.GoogleApiAvailability localAvailability = com.google.android.gms.common.GoogleApiAvailability.getInstance();
    // a result of 0 means the services are usable
    return (localAvailability != null) && (localAvailability.isGooglePlayServicesAvailable(paramContext) == 0);
  }

  public static int getPlayServicesVersion(Context paramContext)
  {
    int i = -1;
    PackageManager localPackageManager = paramContext.getPackageManager();
    try
    {
      // May be null when no REGISTER handler holds the permission and neither fallback package is
      // installed.
      String str = getRegisterPackageName(paramContext);
      Log.d("JS", "Google Play Service Manager : Package name : " + str);
      int j = localPackageManager.getPackageInfo(str, 0).versionCode;
      i = j;
    }
    catch (PackageManager.NameNotFoundException localNameNotFoundException)
    {
      // version stays -1 when the package is missing
    }
    return i;
  }

  /**
   * Lookup order: first service answering the REGISTER intent whose package holds the RECEIVE
   * permission, then the Play Services package, then the legacy GSF package. Returns null only
   * when all three fail.
   */
  public static String getRegisterPackageName(Context paramContext)
  {
    PackageManager localPackageManager = paramContext.getPackageManager();
    Iterator localIterator = localPackageManager.queryIntentServices(new Intent("com.google.android.c2dm.intent.REGISTER"), 0).iterator();
    while (localIterator.hasNext())
    {
      ResolveInfo localResolveInfo = (ResolveInfo)localIterator.next();
      // A result of 0 means the permission is granted, so handlers without it are skipped rather
      // than returned.
      if (localPackageManager.checkPermission("com.google.android.c2dm.permission.RECEIVE", localResolveInfo.serviceInfo.packageName) == 0)
        return localResolveInfo.serviceInfo.packageName;
    }
    Log.d("JS", "Google Play Service Manager : Failed to resolve REGISTER intent");
    try
    {
      String str2 = localPackageManager.getApplicationInfo("com.google.android.gms", 0).packageName;
      return str2;
    }
    catch (PackageManager.NameNotFoundException localNameNotFoundException1)
    {
      try
      {
        String str1 = localPackageManager.getApplicationInfo("com.google.android.gsf", 0).packageName;
        return str1;
      }
      catch (PackageManager.NameNotFoundException localNameNotFoundException2)
      {
        Log.e("JS", "Google Play Service Manager : Both Google Play Services and legacy GSF package are missing");
      }
    }
    return null;
  }
}
