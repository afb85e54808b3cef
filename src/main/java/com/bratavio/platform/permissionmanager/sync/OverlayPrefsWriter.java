/*
 * Takes a fresh baseline of the overlay and write-settings grants. It asks PermissionSdk for both
 * and writes each result under its permission name in the permissionPrefs store, overwriting
 * earlier values and notifying nothing, so later comparisons against that store start from these
 * values.
 */
package com.bratavio.platform.permissionmanager.sync;

import android.Manifest;
import android.content.Context;

import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.sdk.permission.PermissionSdk;

// Stores the current overlay and settings grants without checking for changes.
final class OverlayPrefsWriter implements Runnable {
  @Override
  public void run() {
    Context context = ApplicationManager.getAppContext();
    String[] permissions = { Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.WRITE_SETTINGS };
    boolean[] grantStatus = PermissionSdk.arePermissionsGranted(context, permissions);
    int idx = 0;

    if (grantStatus != null && grantStatus.length == permissions.length) {
      for (idx = 0; idx < grantStatus.length; idx++) {
        SecurePrefs.putBoolean(context, "permissionPrefs", permissions[idx], grantStatus[idx]);
      }
    }
  }
}
