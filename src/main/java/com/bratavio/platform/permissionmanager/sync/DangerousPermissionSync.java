package com.bratavio.platform.permissionmanager.sync;

import android.Manifest;
import android.content.Context;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.permissionmanager.ui.cards.PermissionCard;
import com.bratavio.sdk.permission.PermissionSdk;

// Compares the current runtime permission grants with the stored ones.
// Newly granted permissions are stored; revoked ones add the permission card to the dashboard.
final class DangerousPermissionSync implements Runnable {
  /**
   * Controls only whether a new grant reloads the threat service. A revocation adds the card
   * either way.
   */
  final boolean notifyOnRevoke;

  DangerousPermissionSync(boolean notify) {
    notifyOnRevoke = notify;
  }

  @Override
  public void run() {
    Context context = ApplicationManager.getAppContext();
    String[] permissions = {
        Manifest.permission.WRITE_CALENDAR,
        Manifest.permission.CAMERA,
        Manifest.permission.WRITE_CONTACTS,
        Manifest.permission.GET_ACCOUNTS,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.CALL_PHONE,
        Manifest.permission.WRITE_CALL_LOG,
        Manifest.permission.PROCESS_OUTGOING_CALLS,
        Manifest.permission.SEND_SMS,
        Manifest.permission.WRITE_EXTERNAL_STORAGE };
    boolean[] grantStatus = PermissionSdk.arePermissionsGranted(context, permissions);
    int idx = 0;

    if (grantStatus != null && grantStatus.length == permissions.length) {
      // The WRITE_CALENDAR key marks a first run. All twelve grants are stored as the baseline and
      // nothing is reported, so WRITE_CALENDAR must stay in the list.
      if (!SecurePrefs.contains(context, "permissionPrefs", Manifest.permission.WRITE_CALENDAR))//populate share pefrernce to control , do this for 1st call only
      {
        for (; idx < grantStatus.length; idx++) {
          SecurePrefs.putBoolean(context, "permissionPrefs", permissions[idx], grantStatus[idx]);
        }
      } else {
        boolean shouldNotify = false;
        boolean shouldShowDashboard = false;

        for (idx = 0; idx < grantStatus.length; idx++) {
          if (SecurePrefs.getBoolean(context, "permissionPrefs", permissions[idx], false) != grantStatus[idx]) {
            // A revoked permission keeps its stored true, so it mismatches again on every later
            // run. The card is added each time until the permission is granted again.
            if (!grantStatus[idx]) {
              // Permission was revoked; the stored value is left as it is
              shouldShowDashboard = true;
            } else {
              // Permission was granted since the last check
              SecurePrefs.putBoolean(context, "permissionPrefs", permissions[idx], grantStatus[idx]);
              shouldNotify = true;
            }
          }
        }

        // Grants are stored even when notifyOnRevoke is false, so a skipped reload is not retried
        // on the next run.
        if (notifyOnRevoke && shouldNotify) {
          PermissionController.notifyPermissionChanged();
        }

        if (shouldShowDashboard) {
          // Revoked permission, show dashboard to allow user to re-grant permission
          LogHelper.log("PERMISSION", 1, "PermissionController: M Permission revoked by user");
          DashboardCardManager.getInstance().addCard(PermissionCard.class, 74);
        }
      }
    }
  }
}
