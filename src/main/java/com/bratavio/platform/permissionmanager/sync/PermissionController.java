/*
 * Static entry points that check permission grants and react by changing dashboard cards,
 * notifications and stored grant state. The sync methods each hand a Runnable to a new thread.
 * Those Runnables compare PermissionSdk results against values stored under permissionPrefs, and
 * some of them call back into notifyPermissionChanged, which cancels through the application's
 * service manager. The card methods query grants directly and add or remove cards by id. The data
 * saver path pairs dashboard card 89 with notification 51000, so that adding and removing stay in
 * step.
 */
package com.bratavio.platform.permissionmanager.sync;

import android.Manifest;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.StorageUtils;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.util.text.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.NotificationHelper;
import com.bratavio.platform.alerts.SettingsFacade;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.notification.NotificationBuilder;
import com.bratavio.platform.permissionmanager.StringIds;
import com.bratavio.platform.permissionmanager.ui.cards.AccessibilityCard;
import com.bratavio.platform.permissionmanager.ui.cards.DataSaverCard;
import com.bratavio.platform.permissionmanager.ui.cards.DrawOverAppsCard;
import com.bratavio.platform.permissionmanager.ui.cards.SdCardPermissionCard;
import com.bratavio.platform.permissionmanager.ui.cards.UsageAccessCard;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.sdk.permission.PermissionSdk;

import java.util.ArrayList;
import java.util.List;

public class PermissionController {
  // External storage paths without USB OTG mounts; null when none are found.
  public static List<String> getStoragePaths(Context context) {
    List<String> sdCardPathList = StorageUtils.getExternalStoragePaths(context);
    ArrayList<String> list = null;
    // A null or empty source list returns null. If every path is an OTG mount, the result is an
    // empty list rather than null.
    if (sdCardPathList != null && sdCardPathList.size() > 0) {
      list = new ArrayList<>(sdCardPathList.size());
      for (String path : sdCardPathList) {
        // Null entries are dropped along with OTG mounts; for example, ["/storage/emulated/0",
        // "/mnt/usbotg/a"] yields ["/storage/emulated/0"].
        if (path != null && !path.contains("/usbotg")) {
          list.add(path);
        }
      }
    }
    return list;
  }

  /* Handles an app-op change; only the usage stats op of this package is acted on.
   */
  public static void onOpChanged(Context context, String op, String packageName) {
    LogHelper.log("PERMISSION", Log.DEBUG, "PermissionController: processOpChanged()");
    // Both names must be non-blank, and the package must match this app's own package, compared
    // ignoring case; any other package's op change is ignored.
    if (!StringUtils.isBlank(op) && !StringUtils.isBlank(packageName) && packageName.equalsIgnoreCase(context.getPackageName())) {
      String USAGE_STATS_OP = "android:get_usage_stats";
      if (op.equalsIgnoreCase(USAGE_STATS_OP)) {
        LogHelper.log("PERMISSION", 1, "PermissionController: processOpChanged() : " + op);
        if (PermissionSdk.isPermissionGranted(context, Manifest.permission.PACKAGE_USAGE_STATS)) {
          // The same event 56 is sent for the usage stats permission either way; only the last
          // argument differs, 111 when granted and 112 when not.
          ApplicationManager.getInstance().notifyEvent(56,
                                                       Manifest.permission.PACKAGE_USAGE_STATS,
                                                       111);
        } else {
          ApplicationManager.getInstance().notifyEvent(56,
                                                       Manifest.permission.PACKAGE_USAGE_STATS,
                                                       112);
        }
        // The service manager cancel runs on a new thread, so this method returns without waiting
        // for it.
        new Thread(new PermissionChangeNotifier()).start();
      }
    }
  }

  /**
   * Adds a card for each permission that is not granted and never removes one; a card is only
   * dropped elsewhere, such as removeCard in the data saver path.
   */
  public static void addPermissionCards() {
    LogHelper.log("PERMISSION", Log.DEBUG, "PermissionController: addPermissionCard()");

    if (!PermissionSdk.isPermissionGranted(ApplicationManager.getAppContext(), "ACCESSIBILITY_SERVICE")) {
      // If accessibility is not enabled
      DashboardCardManager.getInstance().addCard(AccessibilityCard.class, 79);
    }
    if (!PermissionSdk.isPermissionGranted(ApplicationManager.getAppContext(), Manifest.permission.SYSTEM_ALERT_WINDOW)) {
      DashboardCardManager.getInstance().addCard(DrawOverAppsCard.class, 80);
    }
    // The Lollipop check and the Marshmallow-or-later check query different permission names but
    // add the same SdCardPermissionCard under id 82.
    if (DeviceInfo.isLollipop()) {
      if (!PermissionSdk.isPermissionGranted(ApplicationManager.getAppContext(), "L_WRITE_SD_CARD")) {
        DashboardCardManager.getInstance().addCard(SdCardPermissionCard.class, 82);
      }
    }
    if (DeviceInfo.isMarshmallowOrLater()) {
      if (!PermissionSdk.isPermissionGranted(ApplicationManager.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        DashboardCardManager.getInstance().addCard(SdCardPermissionCard.class, 82);
      }
    }
    if (!PermissionSdk.isPermissionGranted(ApplicationManager.getAppContext(), Manifest.permission.PACKAGE_USAGE_STATS)) {
      DashboardCardManager.getInstance().addCard(UsageAccessCard.class, 81);
    }
  }

  /**
   * Each call starts its own thread and returns at once. In DangerousPermissionSync the flag only
   * gates the notify call that follows newly granted permissions; a revoke adds the dashboard card
   * whatever the flag is.
   */
  public static void syncPermissions(boolean notifyOnRevoke) {
    new Thread(new DangerousPermissionSync(notifyOnRevoke)).start();
  }

  /**
   * Overwrites the stored overlay and settings grants without comparing, so a later
   * syncSpecialPermissions only reacts to changes made after this baseline.
   */
  public static void syncOverlayPermissions() {
    new Thread(new OverlayPrefsWriter()).start();
  }

  public static void syncSpecialPermissions() {
    new Thread(new OverlaySettingsSync()).start();
  }

  /**
   * Shared callback for the sync Runnables and onOpChanged.
   */
  public static void notifyPermissionChanged() {
    ApplicationManager.getInstance().getServiceManager().cancel();
  }

  /**
   * Adds or removes the data saver card depending on the background data permission
   */
  public static void addDataSaverCard() {
    Context context = ApplicationManager.getAppContext();

    // Granted means the card and notification are removed; not granted means both are shown.
    if (PermissionSdk.isPermissionGranted(context, "DATA_SAVER")) {
      addDataSaverFallbackCard();
    } else {
      addBackgroundDataCard();
    }
  }

  private static void addBackgroundDataCard() {

    // Background data is restricted: show the data saver card and a notification
    DashboardCardManager.getInstance().addCard(DataSaverCard.class, 89);
    showDataSaverNotification();
  }

  private static void addDataSaverFallbackCard() {

    // Background data is allowed: drop the data saver card and its notification
    DashboardCardManager.getInstance().removeCard(89);

    // Uses the same id, 51000, that showDataSaverNotification sets, so the ongoing notification it
    // posted is cleared.
    NotificationHelper.cancelNotification(ApplicationManager.getAppContext(), 51000);
  }

  private static void showDataSaverNotification() {
    // When setting index 9 is not set, the card is still added by addBackgroundDataCard but no
    // notification is posted.
    if (SettingsFacade.isIndexSet(9)) {
      NotificationBuilder notificationBuilder = new NotificationBuilder();

      notificationBuilder.setText(ResourceUtils.getString(StringIds.lbl_permission_data_saver_notification_subtext));
      notificationBuilder.setTicker(ResourceUtils.getString(StringIds.lbl_permission_data_saver_notification_title));
      notificationBuilder.setTitle(ResourceUtils.getString(StringIds.lbl_permission_data_saver_notification_title));
      notificationBuilder.setNotificationId(51000);
      // Ongoing and no-clear, so the user cannot swipe it away; it goes only through the cancel in
      // addDataSaverFallbackCard.
      notificationBuilder.setFlags(Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR);

      Intent intent = createBackgroundDataIntent(ApplicationManager.getAppContext());
      if (intent != null) {
        // NEW_TASK is set because the activity is started from a notification rather than from an
        // activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // FLAG_CANCEL_CURRENT with request code 3000 replaces any earlier pending intent under
        // that code, so the notification always carries the latest intent.
        PendingIntent contentIntent = PendingIntent.getActivity(ApplicationManager.getInstance().getContext(),
                                                                3000,
                                                                intent,
                                                                PendingIntent.FLAG_CANCEL_CURRENT);
        notificationBuilder.setContentIntent(contentIntent);
      }
      NotificationHelper.showNotification(ApplicationManager.getInstance().getContext(), notificationBuilder);
    }
  }

  public static Intent createBackgroundDataIntent(Context context) {
    // Opens the system screen for background data restrictions, scoped by the package URI to this
    // app.
    Intent intent = new Intent(Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS);
    Uri uri = Uri.parse("package:" + context.getPackageName());
    intent.setData(uri);
    return intent;
  }
}
