/*
 * Builds a settings list screen and handles taps on it, using integer item ids that match the
 * cases in the click handler. At creation it adds items to the inherited adapter. On each resume
 * it re-syncs their checked and enabled states from GeneralSettings, the device admin state, the
 * permissions still denied and front camera availability. Taps either flip a stored setting
 * directly, open a confirmation dialog whose buttons call back into this fragment, or start
 * another screen. Steps that need a password or permissions are started for a result with request
 * codes 101 to 104 or 1001; onActivityResult finishes them and then refreshes the list. The click
 * handler and onActivityResult share pendingAction and missingPermissions to carry a permission
 * request across that round trip.
 */
package com.bratavio.platform.settings.ui.contactus;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bratavio.java.bus.Handler2;
import com.bratavio.java.event.EventSource;
import com.bratavio.lib.apps.text.StringUtils;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.alerts.GalleryIntruderUtil;
import com.bratavio.platform.alerts.NewsIntentUtil;
import com.bratavio.platform.alerts.NotificationHelper;
import com.bratavio.platform.alerts.OptimizationUtil;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.alerts.PushUtils;
import com.bratavio.platform.alerts.SettingsFacade;
import com.bratavio.platform.alerts.ShareAppHelper;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.contactsearch.SettingsFragment;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.ButtonListener;
import com.bratavio.platform.renewal.LicenseHelper;
import com.bratavio.platform.settings.BaseTextItem;
import com.bratavio.platform.settings.CompoundButtonHolder;
import com.bratavio.platform.settings.DrawableIds;
import com.bratavio.platform.settings.SettingCheckBoxViewHolder;
import com.bratavio.platform.settings.SettingViewHolder;
import com.bratavio.platform.settings.SettingsItem;
import com.bratavio.platform.settings.SettingsListAdapter;
import com.bratavio.platform.settings.SettingsResourceIds2;
import com.bratavio.platform.settings.StringIds;
import com.bratavio.platform.settings.StringSettingItem;
import com.bratavio.platform.settings.TextItem;
import com.bratavio.platform.settings.ToggleItem;
import com.bratavio.platform.settings.ToggleSettingItem;
import com.bratavio.platform.settings.ViewIds;
import com.bratavio.platform.settings.backend.AppUninstaller;
import com.bratavio.platform.settings.backend.DeviceAdminManager;
import com.bratavio.platform.settings.backend.GeneralSettings;
import com.bratavio.platform.settings.backend.SettingsUtils;
import com.bratavio.platform.settings.ui.SettingsHelper;
import com.bratavio.platform.ui.ResultPayload;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.ServerUrls;
import com.bratavio.platform.utils.UiHelper;
import com.bratavio.platform.utils.UiUtils;

import java.util.ArrayList;

public class GlobalSettingsFragment extends SettingsFragment implements Handler2, ButtonListener
{
  /**
   * Argument key for the int event source passed in by callers; case 2 of the click handler reuses
   * the same key for the password screen's arguments.
   */
  private static final String PLATFORM_GS_FRG_ARGS_SETTINGS_TYPE = "KEY_EVENT_SOURCE";
  private static final String SETTINGS = "SETTINGS";
  /**
   * Request code for the permission screen, kept apart from the codes 101 to 104 used for password
   * screens so onActivityResult can tell the flows apart.
   */
  private static final int REQUEST_FEATURE_PERMISSION_CODE = 1001;
  private RecyclerView settingsList;
  /**
   * -1 means no source was given; onResume scrolls only for sources 1 and 2.
   */
  private int eventSource = -1;
  /**
   * Denied permissions from the latest check. Click cases 8 and 22 write it, refreshSettings also
   * writes it when item 22 exists, and onActivityResult compares the returned data against it.
   */
  private ArrayList<String> missingPermissions;
  /**
   * Each dialog reference is kept so onPositiveClick can tell which dialog was confirmed, by
   * comparing identity.
   */
  private BaseDialogFragment uninstallAppDialog;
  private BaseDialogFragment uninstallProtectionDialog;
  private BaseDialogFragment uninstallProtectionEnableDialog;
  private BaseDialogFragment appStatisticsDialog;
  /**
   * Held so onDestroy can dismiss its progress dialog if the fragment goes away during an
   * uninstall.
   */
  private AppUninstaller appUninstaller;
  private BaseDialogFragment manageCloudDialog;
  /**
   * Id of the toggle waiting on a permission result, either 8 or 22; onActivityResult switches on
   * it.
   */
  private int pendingAction;

  /**
   * Builds the list items first, then reads the event source from the arguments and logs it. Item
   * building does not depend on the event source.
   */
  @Override
  public void onCreate2(Bundle savedInstanceState)
  {
    super.onCreate2(savedInstanceState);

    buildSettingsItems();

    Bundle args = getArguments();
    if (args != null)
    {
      // A missing key gives -1, the same as having no arguments at all.
      eventSource = args.getInt(PLATFORM_GS_FRG_ARGS_SETTINGS_TYPE, -1);
    }

    LogHelper.log(SETTINGS, 1, "FrgGlobalSettings::onCreate():eventSource: " + eventSource);
  }

  /**
   * Sets the screen title and registers this fragment as notifier 10 so handle() receives events.
   * onDestroyView removes it with the same arguments, so the two calls must stay paired.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState)
  {
    ((BaseActionBarActivity)getActivity()).setTitle(getString(StringIds.title_global_settings_screen));
    ApplicationManager.getInstance().addNotifier(10, this ,0);
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  /**
   * Each resume refreshes the items, because settings, device admin and permissions may have
   * changed while another screen was in front.
   */
  @Override
  public void onResume()
  {
    super.onResume();

    EventSource buildInfo = ApplicationManager.getInstance().getBuildInfo();
    if (buildInfo != null && buildInfo.isEnabled())
    {
      // finish() does not end this method, so the refresh and scroll below still run while the
      // activity is closing.
      getActivity().finish();
    }

    refreshSettings();

    // Looked up again on every resume because onDestroyView clears the field.
    settingsList = (RecyclerView)getView().findViewById(ViewIds.lstSettings);
    // Scroll to the item that belongs to the event source the screen was opened from
    int posPaidAccountSettings = -1;
    // Source 1 scrolls to item 7 (uninstall protection) and source 2 to item 6 (intruder gallery);
    // any other source leaves the position at -1 and skips the scroll.
    if(1 == eventSource)
    {
      posPaidAccountSettings = adapter.indexOfId(7);
    }
    else if((2 == eventSource))
    {
      posPaidAccountSettings = adapter.indexOfId(6);
    }
    // A negative index, including one returned by indexOfId, also skips the scroll.
    if (null != settingsList && posPaidAccountSettings >= 0)
    {
      settingsList.scrollToPosition(posPaidAccountSettings);
    }
  }

  /**
   * Adds SINGLE_TOP and a SCREEN_TITLE extra resolved from the given string resource id, then
   * starts the screen for a result so onActivityResult can finish the action under nReqCode.
   * Callers use 101 (uninstall), 102 (gallery), 103 (protection off) and 104 (protection on).
   */
  private void launchScreen(Intent intent, int nScreenTitle, int nReqCode)
  {
    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

    Bundle extra = new Bundle();
    extra.putString("SCREEN_TITLE",
        ResourceUtils.getString(nScreenTitle));
    intent.putExtras(extra);
    startActivityForResult(intent, nReqCode);
  }

  /**
   * Unregisters the notifier added in onCreateView and drops the list reference, which onResume
   * looks up again.
   */
  @Override
  public void onDestroyView()
  {
    super.onDestroyView();

    ApplicationManager.getInstance().removeNotifier(10, this ,0);

    settingsList = null;
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();

    // Dismisses a progress dialog that may still be showing from an uninstall started here.
    if (appUninstaller != null)
    {
      appUninstaller.dismissProgressDialog();
      appUninstaller = null;
    }
  }

  @Override
  public String getAnalyticsName()
  {
    // Appends the resolved analytics string resource to the fixed prefix.
    return "General Settings" + getString(StringIds.google_analytics_settings);
  }

  /**
   * Every tap is ignored while build info exists and reports that it cannot activate. Otherwise
   * the switch runs on the item's view type, whose case numbers match the item ids given in
   * buildSettingsItems.
   */
  @Override
  public void onSettingItemClick(SettingsListAdapter mSettingsAdapter ,final int position, View view,
      final SettingsItem item, SettingViewHolder holder)
  {
    EventSource eventSource = ApplicationManager.getInstance().getBuildInfo();
    if (eventSource != null && !eventSource.canActivate())
    {
      return;
    }

    switch (item.getViewType())
    {
      case 2: // set / change password
      {
        Bundle args = new Bundle();
        // The argument tells the password screen whether to set a new password (3) or change the
        // existing one (2), based on the stored password state at tap time.
        if(!GeneralSettings.hasPassword())
        {
          args.putInt(PLATFORM_GS_FRG_ARGS_SETTINGS_TYPE, 3);
        }
        else
        {
          args.putInt(PLATFORM_GS_FRG_ARGS_SETTINGS_TYPE, 2);
        }

        Intent intent = new Intent(getActivity(), BaseActionBarActivity.class);
        intent.putExtra("EXTRA_FRAGMENT_NAME",ChangePasswordFragment.class.getName());
        intent.putExtra("EXTRA_FRAGMENT_ARGS",args);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        launchActivity(intent);
      }
      break;

      case 3: // user details
      {
        // When activation is allowed, opens the license home screen if one is available; otherwise
        // shows the license status message as a toast, but only when it is not blank.
        if (ApplicationManager.getInstance().getBuildInfo().canActivate())
        {
          Intent intent = LicenseHelper.createHomeIntent(getActivity());
          if (intent != null)
          {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            launchActivity(intent);
          }
        }
        else
        {
          String validityStatusMessage = LicenseHelper.getStatusMessage();
          if (!StringUtils.isBlank(validityStatusMessage))
          {
            UiUtils.makeToast(validityStatusMessage, Toast.LENGTH_SHORT);
          }
        }
      }
      break;

      case 5: // notifications
      {
        Intent intent = new Intent(getActivity(), BaseActionBarActivity.class);
        intent.putExtra("EXTRA_FRAGMENT_NAME",
            NotificationSettingsFragment.class.getName());
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        launchActivity(intent);
      }
      break;

      case 7: // uninstall protection
      {
        /**
         * If Uninstall Protection is enabled, the disable dialog is shown,
         * otherwise the enable dialog is shown.
         */

        final boolean isUninstallProtectionEnabled = GeneralSettings
            .isUninstallProtectionEnabled();

          // The analytics event records the state before the tap changes anything.
          GoogleAnalyticsTracker.getInstance().sendEvent(
              "General Settings",
              "Functionality",
              ResourceUtils.getString(StringIds.gs_analytics_uninstall_protection)
                  + " current state: " + String.valueOf(isUninstallProtectionEnabled), null);

          // Confirming the disable dialog, or the enable dialog below, is handled in the matching
          // branch of onPositiveClick; nothing changes on the tap itself.
          if (isUninstallProtectionEnabled)
          {
            uninstallProtectionDialog = createTwoButtonDialog(StringIds.uninstall_protection_dialog_title,
                StringIds.uninstall_protection_dialog_message, DrawableIds.ic_appicon,
                StringIds.uninstall_protection_dialog_btn_continue,
                StringIds.uninstall_protection_dialog_btn_cancel);
            showDialog(uninstallProtectionDialog, null);
          }
          else
          {
            uninstallProtectionEnableDialog = createTwoButtonDialog(StringIds.uninstall_protection_enable_dialog_title,
                StringIds.uninstall_protection_enable_dialog_message, DrawableIds.ic_appicon,
                StringIds.uninstall_protection_dialog_btn_continue,
                StringIds.uninstall_protection_dialog_btn_cancel);
            showDialog(uninstallProtectionEnableDialog, null);
          }
      }
      break;

      case 8: // auto image capture
      {
        // Recorded so that, if the permission screen opens, onActivityResult knows to finish the
        // auto image capture toggle.
        pendingAction = 8;

        String[] reqPermission = GalleryIntruderUtil.getRequiredPermissions();
        missingPermissions = PermissionUtil.getDeniedPermissions(getContext(), reqPermission);
        Intent reqPermissionIntent = SettingsHelper.createStringListIntent(getContext(), missingPermissions);

        // When an intent comes back, the permission screen opens and the toggle waits for
        // onActivityResult. When the result is null, the code treats it as nothing missing and
        // toggles right away.
        if (reqPermissionIntent != null)
        {
          startActivityForResult(reqPermissionIntent, REQUEST_FEATURE_PERMISSION_CODE);
        } 
        else 
        {
          GoogleAnalyticsTracker.getInstance().sendEvent(
              "General Settings",
              "Functionality",
              ResourceUtils.getString(StringIds.gs_analytics_auto_image_capture)
                  + " current state: " + String.valueOf(GeneralSettings.isAutoImageCaptureEnabled()),
              null);

          // The toggle runs if the item is flagged enabled or a front camera is present; otherwise
          // a toast explains that no front camera is available.
          if(((ToggleSettingItem)item).enabled2 || DeviceInfo.hasFrontCamera(getActivity()))
          {
            final boolean isAutoImageCaptureEnabled = GeneralSettings.isAutoImageCaptureEnabled();

            //Toggle the setting item
            ((ToggleSettingItem) item).checked2 = !isAutoImageCaptureEnabled;
            ((SettingCheckBoxViewHolder) holder).checkBox.setChecked(!isAutoImageCaptureEnabled);
            // The model field, the visible checkbox and the stored lock setting are all set to the
            // inverse of the value read before the change, so the three stay consistent without an
            // adapter refresh.
            SettingsUtils.setLockEnabled(!isAutoImageCaptureEnabled);
          }
          else
          {
            UiUtils.makeToast(StringIds.msg_front_camera_not_available, Toast.LENGTH_SHORT);
          }
        }
      }
      break;

      case 6: // intruder gallery
      {
        GoogleAnalyticsTracker.getInstance().sendEvent(
            "General Settings",
            "Functionality",
            ResourceUtils.getString(StringIds.gs_analytics_intruder_gallery), null);

        // Same camera gate as the auto image capture item, using the application context.
        if(((TextItem)item).enabled2 || DeviceInfo.hasFrontCamera(
            ApplicationManager.getAppContext()))
        {
          // A returned intent means a password must be entered first; request 102 then opens the
          // gallery in onActivityResult once the result is OK.
          Intent intent = SettingsFacade.createRestrictedIntent(getContext(), false);

          // password is not set
          if (intent == null)
          {
            showDeviceIntruderGallery();
          } else // password set
          {
            launchScreen(intent, StringIds.title_intruder_gallery, 102);
          }
        }
        else
        {
          UiUtils.makeToast(StringIds.msg_front_camera_not_available, Toast.LENGTH_SHORT);
        }
      }
      break;

      case 9: // quick settings in status bar
      {
        // The value is read once and inverted for the model, the checkbox and storage. The
        // analytics call reads the setting again, still before the change, so it logs the old
        // state.
        final boolean isQuickSettingsNotificationEnabled = GeneralSettings.isQuickSettingsNotificationEnabled();
        GoogleAnalyticsTracker.getInstance().sendEvent(
            "General Settings",
            "Functionality",
            ResourceUtils.getString(StringIds.gs_analytics_quick_settings_status_bar)
                + " current state: " + String.valueOf(GeneralSettings.isQuickSettingsNotificationEnabled()),
            null);

        //Toggle Status Bar Option
        ((ToggleItem) item).flagged = !isQuickSettingsNotificationEnabled;
        ((CompoundButtonHolder) holder).checkBox.setChecked(!isQuickSettingsNotificationEnabled);
        GeneralSettings.setQuickSettingsNotificationEnabled(!isQuickSettingsNotificationEnabled);
      }
      break;

      case 22: // floating window
      {
        // Same permission round trip as case 8; the result path calls
        // onFloatingWindowPermissionGranted.
        pendingAction = 22;

        String[] reqPermission = OptimizationUtil.getRequiredPermissions();
        missingPermissions = PermissionUtil.getDeniedPermissions(getContext(), reqPermission);
        Intent reqPermissionIntent = SettingsHelper.createStringListIntent(getContext(), missingPermissions);

        if (reqPermissionIntent != null)
        {
          startActivityForResult(reqPermissionIntent, REQUEST_FEATURE_PERMISSION_CODE);
        }
        else
        {
          // This value is already the new state, so unlike the other toggles the analytics event
          // logs the state after the change. For example, stored false gives true, and both the UI
          // and the log show true.
          final boolean isFloatingWindowEnable = !GeneralSettings.isFloatingWindowEnabled();
          GoogleAnalyticsTracker.getInstance().sendEvent(
              "General Settings",
              "Functionality",
              ResourceUtils.getString(StringIds.gs_analytics_quick_settings_fw)
                  + " current state: " + String.valueOf(isFloatingWindowEnable), null);

          //Toggle Floating Option
          ((ToggleItem) item).flagged = isFloatingWindowEnable;
          ((CompoundButtonHolder) holder).checkBox.setChecked(isFloatingWindowEnable);
          GeneralSettings.setFloatingWindowEnabled(isFloatingWindowEnable);
        }
      }
      break;

      case 23: // one tap boost
      {
        // The setting is stored before the UI is updated, and the analytics event logs the new
        // value.
        final boolean isSecureFeatureEnable = !GeneralSettings.isOneTapWidgetEnabled();
        GeneralSettings.setOneTapWidgetEnabled(isSecureFeatureEnable);

        //Toggle One Tap Boost Option
        ((ToggleItem) item).flagged = isSecureFeatureEnable;
        ((CompoundButtonHolder) holder).checkBox.setChecked(isSecureFeatureEnable);

        GoogleAnalyticsTracker.getInstance().sendEvent(
            "General Settings",
            "Functionality",
            ResourceUtils.getString(StringIds.gs_analytics_one_tap_boost_enabled)
                + " current state: " + String.valueOf(isSecureFeatureEnable), null);
      }
      break;

      case 10: // application statistics
      {
        /**
         * Toggle Application Statistics and show a one button dialog
         * describing the new state.
         */
        final boolean isApplicationStatisticsEnabled = GeneralSettings.isApplicationStatisticsEnabled();
        GoogleAnalyticsTracker.getInstance().sendEvent(
            "General Settings",
            "Functionality",
            ResourceUtils.getString(StringIds.gs_analytics_app_statistics)
                + " current state: " + String.valueOf(isApplicationStatisticsEnabled), null);

        //Toggle Application Statistics Option
        ((ToggleItem) item).flagged = !isApplicationStatisticsEnabled;
        ((CompoundButtonHolder) holder).checkBox.setChecked(!isApplicationStatisticsEnabled);

        GeneralSettings.setApplicationStatisticsEnabled(!isApplicationStatisticsEnabled);

        // The message follows the old value. If statistics were on, the tap turned them off, so
        // the "off" message is shown.
        if(isApplicationStatisticsEnabled)
        {
          appStatisticsDialog = createOneButtonDialog(StringIds.application_statistics_dialog_title,
              StringIds.application_statistics_dialog_message_off,
              DrawableIds.ic_appicon, StringIds.application_statistics_dialog_btn_got_it);
        }
        else
        {
          appStatisticsDialog = createOneButtonDialog(StringIds.application_statistics_dialog_title,
              StringIds.application_statistics_dialog_message_on,
              DrawableIds.ic_appicon, StringIds.application_statistics_dialog_btn_got_it);
        }
        showDialog(appStatisticsDialog, null);
      }
      break;

      case 21: // manage through cloud
      {
        final boolean isWebConsoleEnabled = GeneralSettings.isWebConsoleEnabled();
        GoogleAnalyticsTracker.getInstance().sendEvent
            ("General Settings",
                "Functionality",
                ResourceUtils.getString(StringIds.gs_analytics_manage_through_web)
                    +" current state: "+String.valueOf(isWebConsoleEnabled)
                , null);

        // Turning the web console off needs confirmation, and the change itself happens in
        // onPositiveClick; turning it on is immediate.
        if(isWebConsoleEnabled)
        {
          // enabled then prompt user
          manageCloudDialog = createTwoButtonDialog
              (StringIds.manage_through_cloud_dialog_title,
              StringIds.manage_through_cloud_dialog_message,
              DrawableIds.ic_appicon,
              StringIds.manage_through_cloud_dialog_btn_continue,
              StringIds.manage_through_cloud_dialog_btn_cancel);
          showDialog(manageCloudDialog, null);
        }
        else
        {
          //Toggle Manage Through Cloud Setting
          ((ToggleItem) item).flagged = !isWebConsoleEnabled;
          ((CompoundButtonHolder) holder).checkBox.setChecked(!isWebConsoleEnabled);
          GeneralSettings.setWebConsoleEnabled(!isWebConsoleEnabled);
        }
        // Syncs the web portal item's enabled state to the stored setting. When the dialog was
        // just shown the setting has not changed yet, so the portal stays enabled until the user
        // confirms.
        setItemEnabled(24, GeneralSettings.isWebConsoleEnabled());
        mSettingsAdapter.notifyItemChanged(mSettingsAdapter.indexOfId(24));
      }
      break;

      case 24: // web portal
      {
        final boolean isManageThroughCloudEnable = GeneralSettings.isWebConsoleEnabled();

        // The portal opens only while the web console is enabled; a blank portal URL shows an
        // invalid-URL toast instead.
        if (isManageThroughCloudEnable)
        {
          String portalUrl = ServerUrls.getMobCloudUrl();
          if (StringUtils.isBlank(portalUrl))
          {
            UiUtils.makeToast(StringIds.toast_msg_invalid_url, Toast.LENGTH_LONG);
          } else
          {
            UiHelper.openUrl(getActivity(), portalUrl, StringIds.lbl_sett_desc_rdm_portal,
                    StringIds.ga_rdm_link, "Anti-theft", true);
          }
        }
      }
      break;

      case 11: // news
      {
        LogHelper.log(SETTINGS, 3, "FrgGlobalSettings::news item is clicked.");
        GoogleAnalyticsTracker.getInstance().sendEvent(
            "General Settings",
            "Functionality",
            ResourceUtils.getString(StringIds.gs_analytics_news), null);
        // A null intent means nothing is launched and nothing is shown.
        Intent intent = NewsIntentUtil.getNewsHomeIntent(getActivity());
        if (null != intent)
        {
          getActivity().startActivity(intent);
        }
      }
      break;

      case 18: // share app
      {
        GoogleAnalyticsTracker.getInstance().sendEvent(
            "General Settings",
            "Functionality",
            ResourceUtils.getString(StringIds.gs_analytics_share_app), null);
        // As with news, a null share intent is ignored without feedback.
        Intent intent = ShareAppHelper.createShareAppIntent();
        if (null != intent)
        {
          getActivity().startActivity(intent);
        }
      }
      break;

      case 13: // help
      {
        String sOnlineHelpUrl = LicenseHelper.getOnlineHelpUrl();
        // A blank help URL shows a toast instead of opening a page.
        if (StringUtils.isBlank(sOnlineHelpUrl))
        {
          UiUtils.makeToast(StringIds.toast_msg_invalid_url, Toast.LENGTH_LONG);
        }
        else
        {
          UiHelper.openUrl(getActivity(), sOnlineHelpUrl, StringIds.title_help_screen,
              StringIds.google_analytics_help, "General Settings", true);
        }
      }
      break;

      case 14: // FAQs
      {
        // Unlike help, the FAQ URL is passed on without a blank check.
        UiHelper.openUrl(getActivity(), ServerUrls.getFaqUrl(), StringIds.title_faqs_screen,
            StringIds.google_analytics_faqs, "General Settings", true);
      }
      break;

      case 19: // uninstall app
      {
        // Confirming continues in the uninstall branch of onPositiveClick, which may first ask for
        // the password.
        uninstallAppDialog = createTwoButtonDialog(StringIds.uninstall_app_dialog_title,
            StringIds.uninstall_app_dialog_message, DrawableIds.ic_appicon,
            StringIds.uninstall_app_dialog_btn_continue,
            StringIds.uninstall_app_dialog_btn_cancel);
        showDialog(uninstallAppDialog, null);
      }
      break;

      case 20: // app walk through
      {
          GoogleAnalyticsTracker.getInstance().sendEvent(
          "General Settings" ,
          "Functionality" ,
              ResourceUtils.getString(StringIds.gs_analytics_fonetastic_app_walk_through),
              null);
        LicenseHelper.launchWalkThrough();
      }
      break;

      case 15: // contact us
      {
        Intent intent = new Intent(getActivity(), BaseActionBarActivity.class);
        intent.putExtra("EXTRA_FRAGMENT_NAME", ContactUsFragment.class.getName());
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        launchActivity(intent);
      }
      break;

      case 17: // about product
      {
        // A null intent leaves the tap without effect.
        Intent intent = LicenseHelper.createSettingsIntent(getActivity());
        if (null != intent)
        {
          intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
          launchActivity(intent);
        }
      }
      break;

    }
  }

  /**
   * Cancels notification 27000 before opening the gallery. The intent points at the ".Device"
   * folder, carries a resolved title and marks the gallery as password protected. This path runs
   * directly when no password intent exists, or after request 102 returns OK.
   */
  private void showDeviceIntruderGallery()
  {
    NotificationHelper.cancelNotification(ApplicationManager.getInstance().getContext(),
        27000);

    Intent intent = GalleryIntruderUtil.getIntruderGalleryIntent();
    if (null != intent)
    {
      intent.putExtra("keyFolder", ".Device");
      intent.putExtra("keyScreenTitle", ResourceUtils.getString(StringIds.gs_device_intruder_gallery_title));
      intent.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);

      // NEW_TASK is added along with SINGLE_TOP; a null gallery intent skips the launch.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
      launchActivity(intent);
    }
  }

  /**
   * This function is responsible for updating the Toggle options
   */
  final void refreshSettings()
  {
    // Captured before the device admin reconciliation below, which may change the stored value.
    // Item 7 re-reads the setting afterwards so it shows the reconciled state.
    final boolean isUninstallProtectionEnabled = GeneralSettings.isUninstallProtectionEnabled();

    //if not similar then change the uninstall protection as per device admin
    boolean isAdminActive = DeviceAdminManager.isAdminActive();
    // The device admin state wins over the stored setting. For example, if admin was revoked
    // outside the app while the setting still says true, the setting becomes false, feature 23 is
    // disabled and event 51 is sent with code 102.
    if (isAdminActive != isUninstallProtectionEnabled)
    {
      LogHelper.log(SETTINGS, 1, "FrgGlobalSettings : updateUI() : Device Admin setting mismatch");
      GeneralSettings.setUninstallProtectionEnabled(isAdminActive);

      if(isAdminActive)
      {
        ApplicationManager.getInstance().enableFeature(23);
      }
      else
      {
        ApplicationManager.getInstance().disableFeature(23);
        ApplicationManager.getInstance().notifyEvent(51,
            (Object) null, 102);
      }
    }

    // Each item is looked up by id and skipped when absent, so the refresh works even if
    // buildSettingsItems left an item out.
    ToggleSettingItem uninstallProtectionItem = (ToggleSettingItem)adapter.findItemById(7);
    if (uninstallProtectionItem != null)
    {
      uninstallProtectionItem.checked2 = GeneralSettings.isUninstallProtectionEnabled();
      adapter.notifyItemChanged(adapter.indexOfId(7));
    }

    boolean hasFrontCamera = DeviceInfo.hasFrontCamera(
        ApplicationManager.getAppContext());

    if(adapter.hasItemWithId(8))
    {
      String[] reqPermission = GalleryIntruderUtil.getRequiredPermissions();
      ArrayList<String>genGrpMissingPermission = PermissionUtil.getDeniedPermissions(getContext(), reqPermission);
      // A null or empty denied list both count as all granted. The item is checked only when that
      // holds, a front camera exists and the stored setting is on; for example, one denied
      // permission unchecks it whatever the setting says.
      boolean isAutoImageCaptureEnable = genGrpMissingPermission == null || genGrpMissingPermission.size() <= 0;
      isAutoImageCaptureEnable &= hasFrontCamera && GeneralSettings.isAutoImageCaptureEnabled();

      // The enabled state follows camera availability only, while the checked state above also
      // depends on permissions and the setting.
      setItemEnabled(8, hasFrontCamera);

      ToggleSettingItem autoImageCapItem = (ToggleSettingItem) adapter.findItemById
          (8);
      if (null != autoImageCapItem)
      {
        // The subheading embeds the wrong_password_attempts integer resource, with wording chosen
        // by the uninstall protection value captured at the top.
        autoImageCapItem.text2 = ResourceUtils.getFormattedString
            (isUninstallProtectionEnabled ?
                    StringIds.gs_lbl_sett_auto_image_capture_subheading
                    :
                    StringIds.gs_lbl_sett_uninstall_prot_off_auto_image_capture_subheading,
                    new Object[]{ResourceUtils.getInteger(SettingsResourceIds2.wrong_password_attempts)});
        autoImageCapItem.checked2 = isAutoImageCaptureEnable;
        adapter.notifyItemChanged(adapter.indexOfId(8));
      }
    }

    // set enable or disable Intruder Gallery based on Front Camera availability
    if (adapter.hasItemWithId(6))
    {
      // The intruder gallery is enabled only when a front camera exists, matching the camera gate
      // in its click case.
      setItemEnabled(6, hasFrontCamera);
      adapter.notifyItemChanged(adapter.indexOfId(6));
    }

    ToggleItem appStats = (ToggleItem)adapter.findItemById(10);
    if(appStats != null)
    {
      appStats.flagged = GeneralSettings.isApplicationStatisticsEnabled();
      adapter.notifyItemChanged(adapter.indexOfId(10));
    }

    ToggleItem manageCloudItem = (ToggleItem)adapter.findItemById(21);
    if(manageCloudItem != null)
    {
      manageCloudItem.flagged = GeneralSettings.isWebConsoleEnabled();
      adapter.notifyItemChanged(adapter.indexOfId(21));
    }

    StringSettingItem rdmWebPortal = (StringSettingItem) adapter.findItemById(24);
    if(rdmWebPortal != null)
    {
      // The label switches between the login and plain portal strings depending on whether RDM is
      // activated.
      rdmWebPortal.text = ResourceUtils.getString(PushUtils.isRdmActivated() ?
          StringIds.lbl_sett_rdm_portal_login : StringIds.lbl_sett_rdm_portal);
      adapter.notifyItemChanged(adapter.indexOfId(24));
    }

    // This path only ever disables item 24; it is enabled again only by the web console click and
    // dialog paths.
    if (!GeneralSettings.isWebConsoleEnabled())
    {
      setItemEnabled(24,false);
    }

    if(adapter.hasItemWithId(22))
    {
      String[] reqPermissionFW = OptimizationUtil.getRequiredPermissions();
      // Overwrites the shared missingPermissions with the floating window set, which the click
      // handler also writes before starting the permission screen.
      missingPermissions = PermissionUtil.getDeniedPermissions(getContext(), reqPermissionFW);

      // Checked only when no floating window permission is denied and the stored setting is on.
      boolean isFloatingWinSettingEnable = missingPermissions == null || missingPermissions.size() <= 0;
      isFloatingWinSettingEnable &= GeneralSettings.isFloatingWindowEnabled();

      ToggleItem floatingWin = (ToggleItem) adapter.findItemById
          (22);
      if (null != floatingWin)
      {
        floatingWin.flagged = isFloatingWinSettingEnable;
        adapter.notifyItemChanged(adapter.indexOfId(22));
      }
    }
  }

  private void buildSettingsItems()
  {
    //Account
    this.addItem(new BaseTextItem(1, getString(StringIds.lbl_sett_account)));
    // Items appear in the order they are added. Ids 1, 4, 12 and 16 are non-selectable label
    // items, and the other ids must match the click switch cases. The password label is chosen
    // once here; refreshSettings does not update it.
    String strSetPassword;
    if (!GeneralSettings.hasPassword())
    {
      strSetPassword = getString(StringIds.lbl_sett_set_password);
    }
    else
    {
      strSetPassword = getString(StringIds.lbl_sett_change_password);
    }
    this.addItem(new TextItem(2, strSetPassword).setSelectable(true));

    this.addItem(new TextItem(3, getString(StringIds.lbl_sett_user_details)).setSelectable(true));

    //App
    this.addItem(new BaseTextItem(4, getString(StringIds.lbl_sett_app)));
    this.addItem(new TextItem(5, getString(StringIds.lbl_sett_set_notifications)).setSelectable(true));

    boolean isUninstallProtectionEnabled = GeneralSettings.isUninstallProtectionEnabled();
    ToggleSettingItem uninstallProtection = new ToggleSettingItem(7,
        getString(StringIds.lbl_sett_uninstall_protection),
        ResourceUtils.getString(StringIds.gs_lbl_sett_uninstall_protection_subheading),
        isUninstallProtectionEnabled);
    this.addItem(uninstallProtection);

    String[] reqPermission = GalleryIntruderUtil.getRequiredPermissions();
    ArrayList<String> genGrpMissingPermission = PermissionUtil.getDeniedPermissions(getContext(), reqPermission);
    // Same derivation as in refreshSettings: all permissions granted, a front camera present and
    // the stored setting on.
    boolean isGalleryPermEnabled = genGrpMissingPermission == null || genGrpMissingPermission.size() <= 0;
    boolean isFrontCameraAvailable = DeviceInfo.hasFrontCamera(getActivity());
    boolean isAutoImageCaptureSettingEnabled = isGalleryPermEnabled &&
        isFrontCameraAvailable && GeneralSettings.isAutoImageCaptureEnabled();

    String strAutoImageCaptureSub;
    // The subheading wording depends on uninstall protection, with the wrong-attempts count
    // formatted into both variants.
    if(isUninstallProtectionEnabled)
    {
      strAutoImageCaptureSub = ResourceUtils.getFormattedString(StringIds.gs_lbl_sett_auto_image_capture_subheading,
          new Object[]{ResourceUtils.getInteger(SettingsResourceIds2.wrong_password_attempts)});
    }
    else
    {
      strAutoImageCaptureSub = ResourceUtils.getFormattedString(StringIds.gs_lbl_sett_uninstall_prot_off_auto_image_capture_subheading,
          new Object[]{ResourceUtils.getInteger(SettingsResourceIds2.wrong_password_attempts)});
    }

    // The last argument is camera availability, the same value refreshSettings later passes to
    // setItemEnabled for item 8.
    ToggleSettingItem autoImageCapture = new ToggleSettingItem(8,
        getString(StringIds.lbl_sett_auto_image_capture), strAutoImageCaptureSub,
        isAutoImageCaptureSettingEnabled, isFrontCameraAvailable);
    this.addItem(autoImageCapture);

    this.addItem(new TextItem(6,
        getString(StringIds.lbl_sett_intruder_gallery),isFrontCameraAvailable).setSelectable(true));

    //Status Bar Settings
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
    {
      boolean isQuickSettingsNotificationEnabled = GeneralSettings.isQuickSettingsNotificationEnabled();
      ToggleItem quickSettingsNotificationSetting = new ToggleItem(9,
          getString(StringIds.lbl_sett_quick_status_bar_settings), isQuickSettingsNotificationEnabled);
      addItem(quickSettingsNotificationSetting);
    }

    String[] reqPermissionFW = OptimizationUtil.getRequiredPermissions();
    ArrayList<String> floatingWinMissingPermissions = PermissionUtil.getDeniedPermissions(getContext(), reqPermissionFW);

    boolean isFloatingWinEnable = floatingWinMissingPermissions == null || floatingWinMissingPermissions.size() <= 0;
    // The floating window starts checked only when both the stored setting is on and no permission
    // is denied.
    isFloatingWinEnable = GeneralSettings.isFloatingWindowEnabled() && isFloatingWinEnable;
    ToggleItem floatingWindowSetting = new ToggleItem(22,
        getString(StringIds.lbl_sett_floating_window_settings), isFloatingWinEnable);
    addItem(floatingWindowSetting);

    boolean quickBoostStatus = GeneralSettings.isOneTapWidgetEnabled();
    ToggleItem oneTapSetting = new ToggleItem(23,
        getString(StringIds.lbl_sett_one_tap_boost_settings), quickBoostStatus);
    addItem(oneTapSetting);

    boolean appStatistics = GeneralSettings.isApplicationStatisticsEnabled();
    ToggleItem appStatisticsSetting = new ToggleItem(10,
        getString(StringIds.lbl_sett_application_statistics), appStatistics);
    this.addItem(appStatisticsSetting);

    boolean manThroughWeb = GeneralSettings.isWebConsoleEnabled();
    ToggleItem manThroughCloud = new ToggleItem(21,
        getString(StringIds.lbl_sett_manage_through_cloud), manThroughWeb);
    this.addItem(manThroughCloud);

    this.addItem(new StringSettingItem(24,
            ResourceUtils.getString(StringIds.lbl_sett_rdm_portal),
            ResourceUtils.getString(StringIds.lbl_sett_desc_rdm_portal)).setSelectable(true));

    // The portal starts disabled while the web console is off, matching refreshSettings.
    if (!manThroughWeb)
    {
      setItemEnabled(24,false);
    }

    //News
    this.addItem(new TextItem(11, getString(StringIds.lbl_sett_news)).setSelectable(true));

    this.addItem(new BaseTextItem(12, getString(StringIds.lbl_sett_help_center)));
    this.addItem(new TextItem(13, getString(StringIds.lbl_sett_help)).setSelectable(true));
    this.addItem(new TextItem(14, getString(StringIds.lbl_sett_faqs)).setSelectable(true));
    this.addItem(new TextItem(15, getString(StringIds.lbl_sett_contact_us)).setSelectable(true));

    this.addItem(new BaseTextItem(16, getString(StringIds.lbl_sett_about)));
    this.addItem(new TextItem(17, getString(StringIds.lbl_sett_about_product)).setSelectable(true));

    this.addItem(new TextItem(18, getString(StringIds.lbl_sett_share_app)).setSelectable(true));

	//Uninstall App
	        this.addItem(new TextItem(19, getString(StringIds.lbl_sett_uninstall_fonetastic_app)).setSelectable(true));

        // Id 20 opens the walkthrough; its label is added last, after uninstall.
        this.addItem(new TextItem(20, getString(StringIds.lbl_sett_fonetastic_app_walk_through)).setSelectable(true));
  }

  /**
   * Both buttons use this fragment as their listener, so the result is routed through
   * onPositiveClick and onNegativeClick; the caller stores the returned dialog so it can be
   * matched later.
   */
  private BaseDialogFragment createTwoButtonDialog(int title, int descText, int icon,
      int otherActionResId, int cancelResId)
  {
    BaseDialogFragment nmvDialog = new BaseDialogFragment();
    nmvDialog.setTitle(ResourceUtils.getString(title));
    nmvDialog.setDescription(ResourceUtils.getString(descText));
    nmvDialog.setPositiveButton(ResourceUtils.getString(otherActionResId), this);
    nmvDialog.setNegativeButton(ResourceUtils.getString(cancelResId), this);
    return nmvDialog;
  }

  /**
   * Only a positive button is set. The statistics dialog built here matches no branch in
   * onPositiveClick, so confirming it only dismisses it.
   */
  private BaseDialogFragment createOneButtonDialog(int title, int descText, int icon, int okResId)
  {
    BaseDialogFragment dialog = new BaseDialogFragment();
    dialog.setTitle(ResourceUtils.getString(title));
    dialog.setDescription(ResourceUtils.getString(descText));
    dialog.setPositiveButton(ResourceUtils.getString(okResId), this);
    return dialog;
  }

  /**
   * Finds which stored dialog was confirmed by reference and runs that action, then dismisses
   * whichever dialog it was.
   */
  @Override
  public boolean onPositiveClick(android.support.v4.app.DialogFragment dialog)
  {
    if (uninstallProtectionEnableDialog == dialog)
    {
      final Intent intent = SettingsFacade.createRestrictedIntent(getContext(), false);
      // Protection is enabled directly unless no password has been entered yet and a restricted
      // intent exists; in that case the password screen opens and request 104 enables it on an OK
      // result.
      if (!SettingsFacade.isPasswordEntered() && null != intent)
      {
        launchScreen(intent, StringIds.title_uninstall_protection, 104);
      }
      else
      {
        SettingsUtils.setDeviceAdminActive(true);
      }
    }
    else if (uninstallProtectionDialog == dialog)
    {
      final Intent intent = SettingsFacade.createRestrictedIntent(getContext(), false);
      // With no restricted intent, protection is disabled at once; otherwise the password screen
      // opens and request 103 disables it on an OK result.
      if (null == intent)
      {
        SettingsUtils.setDeviceAdminActive(false);
      }
      else
      {
        launchScreen(intent, StringIds.title_uninstall_protection, 103);
      }
    }
    else if (uninstallAppDialog == dialog)
    {
      // Uninstall proceeds directly if the password was already entered, no password is set, or
      // the PIN check reports corruption; otherwise request 101 repeats the uninstall after the
      // password screen returns OK.
      if (SettingsFacade.isPasswordEntered() || !GeneralSettings.hasPassword() || SettingsUtils.checkPinCorrupted(false))
      {
        appUninstaller = new AppUninstaller(getActivity());
        appUninstaller.uninstallApp();
      }
      else
      {
        Intent intent = SettingsHelper.createPasswordIntent(getContext());
        launchScreen(intent, StringIds.title_uninstall_app_screen, 101);
      }
    }
    else if(manageCloudDialog == dialog)
    {
      // This dialog is shown only while the web console is on, so confirming flips it off and
      // disables the portal item, updating the toggle, the storage and item 24 together.
      final boolean isWebConsoleEnabled = GeneralSettings.isWebConsoleEnabled();
      ((ToggleItem)adapter.findItemById(21)).flagged = !isWebConsoleEnabled;
      adapter.notifyItemChanged(adapter.indexOfId(21));
      GeneralSettings.setWebConsoleEnabled(!isWebConsoleEnabled);
      setItemEnabled(24,!isWebConsoleEnabled);
      adapter.notifyItemChanged(adapter.indexOfId(24));
    }
    // close the dialog
    dialog.dismiss();
    // The dialog is dismissed here for every branch before returning.
    return false;
  }

  /**
   * Called only after the permission screen returns with no unchecked items for action 22; it
   * turns the floating window on without reading its previous state.
   */
  private void onFloatingWindowPermissionGranted ()
  {
    ((ToggleItem)adapter.findItemById(22)).flagged = true;
    adapter.notifyItemChanged(adapter.indexOfId(22));

    GeneralSettings.setFloatingWindowEnabled(true);
  }

  /**
   * Called after the permission screen for action 8 returns with no unchecked items. It logs the
   * stored state before any change, then sets the checked state and the lock setting to front
   * camera availability; for example, no camera leaves both false.
   */
  private void refreshAutoImageCapture ()
  {
    GoogleAnalyticsTracker.getInstance().sendEvent(
        "General Settings",
        "Functionality",
        ResourceUtils.getString(StringIds.gs_analytics_auto_image_capture)
            + " current state: " + String.valueOf(GeneralSettings.isAutoImageCaptureEnabled()),
        null);

    final boolean isUninstallProtectionEnabled = GeneralSettings.isUninstallProtectionEnabled();

    boolean isFrontCameraAvailable = DeviceInfo.hasFrontCamera(
        ApplicationManager.getAppContext());

    // set enable or disable AutoImageCapture setting based on Front Camera availability
    setItemEnabled(8, isFrontCameraAvailable);

    ToggleSettingItem autoImageCapItem = (ToggleSettingItem) adapter.findItemById
        (8);
    if (null != autoImageCapItem)
    {
      autoImageCapItem.text2 = ResourceUtils.getFormattedString
          (isUninstallProtectionEnabled ?
                  StringIds.gs_lbl_sett_auto_image_capture_subheading
                  :
                  StringIds.gs_lbl_sett_uninstall_prot_off_auto_image_capture_subheading,
              new Object[]{ResourceUtils.getInteger(SettingsResourceIds2.wrong_password_attempts)});
      autoImageCapItem.checked2 = isFrontCameraAvailable;
      adapter.notifyItemChanged(adapter.indexOfId(8));

      SettingsUtils.setLockEnabled(isFrontCameraAvailable);
    }
  }

  /**
   * Cancelling any dialog only dismisses it, so no setting changes.
   */
  @Override
  public boolean onNegativeClick(android.support.v4.app.DialogFragment dialog)
  {
    // close the dialog
    dialog.dismiss();
    return false;
  }

  /**
   * Reacts only to event 56 carrying a ResultPayload with code 8. It posts a CardRefreshRunnable
   * to the UI thread when attached and returns 2 even when detached; every other event returns 3.
   */
  @Override
  public int handle(int qhEvent, Object param)
  {
    LogHelper.log(SETTINGS, 1, "FrgGlobalSettings::eventNotify():qhEvent: " + qhEvent);
    if(56  ==  qhEvent)
    {
      if(null != param && param instanceof ResultPayload)
      {
        ResultPayload result = (ResultPayload)param;
        if(null != result && 8 == result.getCode())
        {
          if(null != getActivity())
          {
            getActivity().runOnUiThread(new CardRefreshRunnable(this));
          }
          return 2;
        }
      }
    }
    return 3;
  }

  /**
   * OK results for requests 101 to 104 finish the action started before the password screen. The
   * permission request is handled separately, whatever the result code, as long as data is
   * returned.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);

    getActivity();
    if (Activity.RESULT_OK == resultCode)
    {
      switch (requestCode) {
        case 101: {
          appUninstaller = new AppUninstaller(getActivity());
          appUninstaller.uninstallApp();
        }
        break;

        case 104: {
          SettingsUtils.setDeviceAdminActive(true);
        }
        break;

        case 103: {
          SettingsUtils.setDeviceAdminActive(false);
        }
        break;

        case 102:
          showDeviceIntruderGallery();
          break;
      }
    }

    if(REQUEST_FEATURE_PERMISSION_CODE == requestCode && data != null)
    {
      // If any required permission is still unchecked, the stored permission state is cleared and
      // the method returns early, skipping the refresh below.
      if(SettingsHelper.hasUncheckedItem(data, missingPermissions))
      {
        PermissionUtil.clearPermissionState();
        return;
      }

      switch (pendingAction)
      {
        case 8:
        {
          refreshAutoImageCapture();
        }
        break;

        case 22:
        {
          onFloatingWindowPermissionGranted();
        }
        break;
      }
    }

    // Every path except that early return refreshes all items so they show the outcome of the
    // returned screen.
    refreshSettings();
  }
}
