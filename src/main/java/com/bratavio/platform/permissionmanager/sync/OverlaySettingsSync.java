/*
 * Detects changes to the overlay and write-settings grants since the last stored check. Each
 * current grant is compared with the value kept under its permission name in permissionPrefs,
 * where a missing entry reads as false. Each entry that differs is overwritten, and a
 * notifyPermissionChanged call follows if any entry differed.
 */
package com.bratavio.platform.permissionmanager.sync;

import android.Manifest;
import android.content.Context;

import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.sdk.permission.PermissionSdk;

// Compares the current overlay and settings grants with the stored ones,
// stores any change and reloads the threat service when something changed.
final class OverlaySettingsSync implements Runnable {
  @Override
  public void run() {
    Context context = ApplicationManager.getAppContext();
    String[] permissions = { Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.WRITE_SETTINGS };
    boolean[] grantStatus = PermissionSdk.arePermissionsGranted(context, permissions);
    int idx = 0;
    boolean shouldNotify = false;

    if (grantStatus != null && grantStatus.length == permissions.length) {
      for (idx = 0; idx < grantStatus.length; idx++) {
        if (SecurePrefs.getBoolean(context, "permissionPrefs", permissions[idx], false) != grantStatus[idx]) {
          SecurePrefs.putBoolean(context, "permissionPrefs", permissions[idx], grantStatus[idx]);
          shouldNotify = true;
        }
      }

      // Runs once after the loop, however many entries changed; for example, both grants flipping
      // still gives a single call.
      if (shouldNotify) {
        PermissionController.notifyPermissionChanged();
      }
    }
  }
}
