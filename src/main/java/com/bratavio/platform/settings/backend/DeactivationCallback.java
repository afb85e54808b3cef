/*
 * Reacts to the result of a deactivation task on behalf of an AppUninstaller, then carries on with
 * uninstalling. On success it may show a success toast. On failure it shows an info toast with the
 * RegistrationError description when the result carries one. In either case it closes the settings
 * screen when the uninstaller's context is that activity, then launches the uninstall intent.
 */
package com.bratavio.platform.settings.backend;

import android.widget.Toast;

import com.bratavio.java.license.RegistrationError;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.FeatureFlags;
import com.bratavio.platform.settings.StringIds;
import com.bratavio.platform.settings.ui.activities.ScrGlobalSettings;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.ResultListener;
import com.bratavio.platform.utils.TaskResult;
import com.bratavio.platform.utils.UiUtils;

/** Listener to the deactivation result for {@link AppUninstaller}. */
class DeactivationCallback implements ResultListener {
  /** Reference to the {@link AppUninstaller} instantiating this class. */
  final AppUninstaller appUninstaller;
  
  /**Initialize a new instance of DeactivationCallback class.
   * 
   * @param uninstaller Instance of Application uninstaller class.
   */
  DeactivationCallback(AppUninstaller uninstaller) {
    // Kept so the result handler can reach the uninstaller's context and its launchUninstallIntent
    // method.
    appUninstaller = uninstaller;
  }
  
    @Override
    public void onActionSelected(TaskResult result) {
      final boolean status = result.isSuccess();
      LogHelper.log("SETTINGS", 1, "Deactivation status: " + status);
      // A success toast appears only when FeatureFlags.isNeitherSupported() is true; otherwise
      // success is only logged.
      if (status) {
        if (FeatureFlags.isNeitherSupported()) {
          // Display deactivation success messages.
          UiUtils.showSuccessToast(StringIds.toast_message_deactivation_success, Toast.LENGTH_SHORT);
        }
      } else {
        // Failure message
        final Object obj = result.getData();
        // Only a RegistrationError payload produces a failure toast; null or any other data leaves
        // failure visible only in the log.
        if (obj != null && obj instanceof RegistrationError) {
          final RegistrationError request = (RegistrationError) obj;
          LogHelper.log("SETTINGS", 1, 
              "Deactivation data: " + request.getDescription());
          // The toast joins three parts with single spaces: the failure text, the error label and
          // the error description.
          UiUtils.showInfoToast(
              ResourceUtils.getString(StringIds.toast_message_deactivation_fail)
              + " " + ResourceUtils.getString(StringIds.toast_message_error)
              + " " + request.getDescription(), Toast.LENGTH_SHORT);
        }
      }
      // Closing settings window.
      if (this.appUninstaller.context != null && this.appUninstaller.context instanceof ScrGlobalSettings) {
        ((ScrGlobalSettings) this.appUninstaller.context).finish();
      }
      // This runs after both branches, so uninstall starts whether deactivation succeeded or
      // failed.
      this.appUninstaller.launchUninstallIntent();
    }
      
      /**
       * Nothing is done when the task starts; only the final result matters here.
       */
      @Override
  public void onAsyncTaskStarted(TaskResult result) {
  }
}
