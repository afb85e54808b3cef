/*
 * Shows a confirmation dialog for locking the single app named by the "PKG_NAME" argument, with
 * that app's icon and label. onCreateView picks the positive button: OK normally, or a buy-premium
 * label when the lock limit applies. The addEnabled field carries that choice to onPositiveClick.
 * On OK the app is locked directly when lock is enabled and no required permission is denied;
 * otherwise a task stack opens LockAppFlowFragment to get through settings and permissions.
 * Destroying the view also finishes the hosting activity.
 */
package com.bratavio.platform.appaccess.dialog;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.apps.util.AppUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.FeatureFlags;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.activities.BaseFragmentActivity;
import com.bratavio.platform.alerts.DashboardTiles;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.alerts.SettingsFacade;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.appaccess.AppAccessController;
import com.bratavio.platform.appaccess.AppAccessPrefs;
import com.bratavio.platform.appaccess.AppAccessStrings2;
import com.bratavio.platform.appaccess.ResourceDrawables;
import com.bratavio.platform.appaccess.ResourceIds;
import com.bratavio.platform.appaccess.StringResources;
import com.bratavio.platform.appaccess.intruder.LockAppFlowFragment;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.ButtonListener;
import com.bratavio.platform.utils.PremiumDialogHelper;
import com.bratavio.platform.utils.UiUtils;

import java.util.ArrayList;

/**
 * Asks the user to confirm adding an app to the App Access lock list.
 */
public class AddAppToBlockListDialog extends BaseDialogFragment implements CompoundButton.OnCheckedChangeListener, ButtonListener {
  /** Application package name. */
  private String packageName;

  /**
   * Written in onCreateView and read in onPositiveClick; false turns the positive button into a
   * route to the premium dialog instead of adding the app.
   */
  private boolean addEnabled = true;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    final Bundle extras = getArguments();

    // Without arguments packageName stays null, and onViewCreated then dismisses the dialog.
    if (extras != null) {
      packageName = extras.getString("PKG_NAME");
      setCanceledOnTouchOutside(false);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View view = inflater.inflate(StringResources.dlg_frg_add_app_to_block_list, null);

    CheckBox checkbox = (CheckBox) view.findViewById(ResourceIds.cb_dont_show_again);
    // The preference is written on every toggle, not when a button is pressed, so cancelling still
    // keeps the checkbox choice.
    checkbox.setOnCheckedChangeListener(this);

    setTitle(AppAccessStrings2.app_name);

    setIcon(ResourceDrawables.ic_appicon);

    setPositiveButton(AppAccessStrings2.btn_ok, this);
    // by default add enabled. if limit crossed disabled.
    addEnabled = true;

    // The limit applies only when feature code 34 is supported. Adding is then blocked when at
    // least three apps are locked and either hasPremiumLapsed is false or isPremiumOrTrialOver is
    // true. For example, three locked apps with hasPremiumLapsed false shows the buy-premium
    // button.
    if (FeatureFlags.isSupportedCode(34)) {
      if ((!ApplicationManager.getInstance().getBuildInfo().hasPremiumLapsed()
          || ApplicationManager.getInstance().getBuildInfo().isPremiumOrTrialOver())
          && (AppAccessController.getInstance().getLockedAppCount() >= 3)) {
        // add app disabled
        setPositiveButton(AppAccessStrings2.aa_lbl_buy_premium, this);

        addEnabled = false;
      }
    }

    setNegativeButton(AppAccessStrings2.btn_cancel, this);
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // packageName is null when there were no arguments or no "PKG_NAME" key.
    if (packageName == null) {
      dismissSafely();
    } else {
      // Any exception from the label or icon lookup, or from binding the views, is logged at level
      // 5 and closes the dialog rather than showing it with empty fields.
      try {
        // get app name
        String applicationLabel = AppUtils.getAppName(getContext(), packageName);

        // get drawable icon for app
        Drawable applicationIcon = AppUtils.getApplicationIcon2(getContext(), packageName);

        // Set icon and name
        ((ImageView) view.findViewById(ResourceIds.iv_app_icon)).setImageDrawable(applicationIcon);
        ((TextView) view.findViewById(ResourceIds.tv_app_name)).setText(applicationLabel);

      }
      catch (Exception ex) {
        LogHelper.log("APP ACCESS", 5, "Error while showing add to lock list dialog for app : "
            + packageName, ex);
        dismissSafely();
      }
    }
  }

  @Override
  public boolean onPositiveClick(DialogFragment dialog) {
    // Stays false in the premium branch, so this dialog is not closed there; both add paths set it
    // to true.
    boolean dialogClose = false;

    if (addEnabled) {
      // Denied permissions are checked at click time, so changes made while the dialog is open are
      // taken into account.
      ArrayList<String> missingPermissions = PermissionUtil.getDeniedPermissions(getContext().getApplicationContext(),
          DashboardTiles.getRequiredPermissions());

      // A null list and an empty list both count as nothing missing. Any other case hands over to
      // the lock flow, which handles the settings screen and the permission wizard itself.
      if (SettingsFacade.isLockEnabled() && (missingPermissions == null || missingPermissions.isEmpty())) {
        // add to lock list and close dialog
        AppAccessController.getInstance().addLockedApp(getContext(), packageName);
      }
      else {
        addAppToLockList(packageName);
      }

      GoogleAnalyticsTracker.getInstance().sendEvent("App Access", "Functionality",
          getString(AppAccessStrings2.aa_analytics_dialog_ok), null);
      dialogClose = true;
    }
    else {
      // The premium dialog appears only if the helper returns one and the host is a
      // BaseFragmentActivity; otherwise only the analytics event is sent.
      BaseDialogFragment f = PremiumDialogHelper.buildPremiumDialog();
      if (f != null && getActivity() != null && getActivity() instanceof BaseFragmentActivity) {
        ((BaseFragmentActivity) getActivity()).showDialogFragment(f, "Premium Dialog");
      }

      // add disabled
      GoogleAnalyticsTracker.getInstance().sendEvent("App Access", "Functionality",
          getString(AppAccessStrings2.aa_analytics_dialog_buy_premium), null);
    }
    return dialogClose;
  }

  /**
   * <p>
   * Launches the LockAppFlowFragment inside the BaseActionBarActivity
   * </p>
   * 
   * @param packageName The package name of the application to lock
   */
  private void addAppToLockList(String packageName) {
    Bundle bundle = new Bundle();
    // This key must match the one LockAppFlowFragment reads in onCreate.
    bundle.putString("AA_LOCK_APP_PACKAGE", packageName);

    TaskStackBuilder stackBuilder = TaskStackBuilder.create(getActivity());
    Intent intent = new Intent(ApplicationManager.getAppContext(), BaseActionBarActivity.class);
    intent.putExtra("EXTRA_FRAGMENT_NAME", LockAppFlowFragment.class.getName());
    intent.putExtra("EXTRA_FRAGMENT_ARGS", bundle);

    // The app's launch intent is placed beneath the lock flow, so backing out of the flow lands on
    // the app's main screen instead of leaving the task.
    stackBuilder.addNextIntent(UiUtils.createLaunchIntent(getContext()));
    stackBuilder.addNextIntent(intent);
    stackBuilder.startActivities();
  }

  @Override
  public boolean onNegativeClick(DialogFragment dialog) {
    GoogleAnalyticsTracker.getInstance().sendEvent("App Access", "Functionality",
        getString(AppAccessStrings2.aa_analytics_dialog_cancel), null);
    // Always closes after logging the cancel event.
    return true;
  }

  /**
   * Finishes the host activity instead of dismissing the fragment; onDestroyView calls it.
   */
  void dismissDialog() {
    if (getActivity() != null) {
      getActivity().finish();
    }
  }

  /**
   * Closes the hosting activity together with the dialog.
   */
  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Runs on every view teardown, so the host activity finishes whenever this dialog's view is
    // destroyed.
    dismissDialog();
  }

  /**
   * Set user prefs accordingly
   */
  @Override
  public void onCheckedChanged(CompoundButton button, boolean isChecked) {
    // Stored inverted: checking "don't show again" saves false for showing the dialog.
    if (ResourceIds.cb_dont_show_again == button.getId()) {
      // set user preference to show dialog
      AppAccessPrefs.setShowAddToLockListDialog(getContext(), !isChecked);
    }
  }
}
