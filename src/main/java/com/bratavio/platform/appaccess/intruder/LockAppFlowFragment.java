/*
 * Walks through locking the one app passed as "AA_LOCK_APP_PACKAGE". If lock is not enabled, it
 * first opens the settings screen; then, if any required permission is denied, it opens the
 * permission wizard. Once both steps pass, it locks the app and opens the password-protected
 * AppListFragment. Each step resumes in onActivityResult, keyed by the two request codes, and a
 * refusal at either step finishes the activity. The flow starts only when savedInstanceState is
 * null, so recreating the fragment does not restart it.
 */
package com.bratavio.platform.appaccess.intruder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bratavio.lib.util.text.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.alerts.DashboardTiles;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.alerts.SettingsFacade;
import com.bratavio.platform.appaccess.AppAccessController;
import com.bratavio.platform.appaccess.AppAccessStrings2;
import com.bratavio.platform.contactsearch.BaseFragment;

import java.util.ArrayList;

public class LockAppFlowFragment extends BaseFragment {
  /**
   * These request codes select the branch taken in onActivityResult.
   */
  private final int usageAccessRequest = 500;
  private final int appSelectRequest = 501;

  private String packageName = null;
  /**
   * Holds the denied permission names from showAppPicker; onAppsSelected matches them by index
   * against the status array the wizard returns.
   */
  private ArrayList<String> appPackages = null;

  @Override
  public String getAnalyticsName() {
    return "App Access" + getString(AppAccessStrings2.aa_analytics_launch);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (savedInstanceState == null) {
      Bundle bundle = getArguments();
      if (bundle != null) {
        packageName = bundle.getString("AA_LOCK_APP_PACKAGE");
      }

      if (!SettingsFacade.isLockEnabled()) {
        Intent settingsIntent = SettingsFacade.createSettingsScreenIntent(getContext());
        if (settingsIntent != null) {
          startActivityForResult(settingsIntent, usageAccessRequest);
        }
      }
      else {
        // lock enabled
        showAppPicker();
      }
    }
  }

  private void showAppPicker() {
    appPackages = PermissionUtil.getDeniedPermissions(getContext().getApplicationContext(),
        DashboardTiles.getRequiredPermissions());

    // A null or empty list means nothing is missing, so the app is locked straight away without
    // the wizard.
    if (appPackages == null || appPackages.isEmpty()) {
      lockSelectedApp();
      openPasswordActivity();
    }
    else {
      Intent intent = PermissionUtil.createPermissionWizardIntent(getContext());

      Bundle args = new Bundle();
      args.putStringArrayList(PermissionUtil.requestedPermissionsKey, appPackages);

      intent.putExtra("EXTRA_FRAGMENT_ARGS", args);
      startActivityForResult(intent, appSelectRequest);
    }
  }

  private void lockSelectedApp() {
    // lock the selected app
    if (!StringUtils.isBlank(packageName)) {
      AppAccessController.getInstance().addLockedApp(getContext(), packageName);
    }
  }

  private void openPasswordActivity() {
    Intent intent = new Intent(ApplicationManager.getAppContext(), BaseActionBarActivity.class);
    intent.putExtra("EXTRA_FRAGMENT_NAME", AppListFragment.class.getName());
    intent.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
    // The list opens in a new BaseActionBarActivity flagged as password protected, and this host
    // activity is finished right after.
    getActivity().startActivityForResult(intent, 1);
    getActivity().finish();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case usageAccessRequest:
        // Only RESULT_OK continues; cancelling the settings screen or any other result code ends
        // the flow.
        if (Activity.RESULT_OK == resultCode) {
          // user enabled setting. go to the next step
          showAppPicker();
        }
        else {
          // user did not enable settings
          getActivity().finish();
        }
        break;
      case appSelectRequest:
        // A null intent passes null, which onAppsSelected treats as a mismatched result.
        onAppsSelected(data != null ? data.getBooleanArrayExtra(PermissionUtil.permissionStatusKey) : null);

        break;
      default:
        break;
    }
  }

  private void onAppsSelected(boolean[] appStatus) {
    // Example: two permissions requested with statuses {true, false} clears the permission state
    // and finishes, while {true, true} locks the app. A length mismatch such as 2 against 1 fails
    // in the same way.
    if (appPackages == null || appStatus == null || appPackages.size() != appStatus.length) {
      // result does not match the request
      PermissionUtil.clearPermissionState();
      getActivity().finish();
    }
    else {
      for (boolean status : appStatus) {
        if (!status) {
          // a requested permission was not granted. close down
          PermissionUtil.clearPermissionState();
          getActivity().finish();
          return;
        }
      }

      lockSelectedApp();
      openPasswordActivity();
    }
  }

}
