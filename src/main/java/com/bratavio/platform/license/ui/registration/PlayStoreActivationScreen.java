/*
 * Checks for a Play Store license and applies the result. Creating the screen sends an analytics
 * event, starts a LicenseActivationTask2 that reports back to this screen, and shows a progress
 * dialog while that task is unfinished. The result arrives in onActionSelected and is handled by
 * onPendingResume, either at once or after resume if the screen is paused. Success copies the
 * returned license state into LicenseInfo2 and moves on, while failure opens a report or try-again
 * dialog. Destroying the view detaches and cancels the task.
 */
package com.bratavio.platform.license.ui.registration;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bratavio.java.license.model.LicenseState;
import com.bratavio.java.license.model.RegistrationError;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.license.LicenseInfo2;
import com.bratavio.platform.license.StringResources;
import com.bratavio.platform.license.backend.LicenseActivationTask2;
import com.bratavio.platform.license.ui.activation.LicenseCardManager;
import com.bratavio.platform.license.ui.activation.RegistrationDialogs;
import com.bratavio.platform.license.ui.activation.ScreenManager;
import com.bratavio.platform.utils.ResultListener;
import com.bratavio.platform.utils.TaskResult;
import com.bratavio.platform.utils.UiUtils;

public class PlayStoreActivationScreen extends BaseRegistrationFragment implements ResultListener {
    /**
     * The license uid and registration info are read from this task after a successful result.
     */
    LicenseActivationTask2 checkTask;
    private BaseDialogFragment progressDialog;
    /**
     * The latest task result, kept so that a deferred onPendingResume can still handle it; null
     * means no result was delivered.
     */
    TaskResult result;

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);
        findWritableStoragePath();
        GoogleAnalyticsTracker.getInstance().sendEvent("Registration", "Functionality", getString(StringResources.phone_ga_reg_gpe_retrieve), null);
        // The progress dialog is opened only while the task has not reached FINISHED.
        if (this.checkTask.getStatus() != AsyncTask.Status.FINISHED) {
            openRegistrationHome();
        }
    }

    final void findWritableStoragePath() {
        // Each call replaces checkTask with a fresh task that reports to this screen.
        this.checkTask = new LicenseActivationTask2(this);
        this.checkTask.execute(new Void[0]);
    }

    final void openRegistrationHome() {
        this.progressDialog = RegistrationDialogs.createProgressDialog(StringResources.app_name, StringResources.msg_retrieving);
        // Touches outside the dialog do not dismiss it; a cancel is routed to
        // DialogDismissListener.
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.progressDialog.setCancelListener(new DialogDismissListener(this));
        openScreen(this.progressDialog, "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected boolean hasRequiredInput() {
        return false;
    }

    @Override
    protected boolean isFormValid() {
        return true;
    }

    @Override
    public String getAnalyticsName() {
        return "Registration:PlayStoreActivationCheck";
    }

    @Override
    public void onAsyncTaskStarted(TaskResult result) {
    }

    @Override
    public void onActionSelected(TaskResult result) {
        this.result = result;
        // Defer handling while paused; it is picked up again on resume
        if (this.isPaused) {
            this.resumePending = true;
        } else {
            onPendingResume();
        }
    }

    @Override
    protected void onPendingResume() {
        if (!(isActivityGone() || this.progressDialog == null || this.progressDialog.isShowing())) {
            this.progressDialog.dismissSafely();
            this.progressDialog = null;
        }
        // Failure handling: a null result or null data shows the check-failed message, error type
        // 1 shows the error's own description, types 5 and 6 open a try-again dialog handled by
        // ProgressDialogListener, and any other type shows the retry message.
        if (this.result == null || !this.result.isSuccess()) {
            if (this.result != null) {
                if (this.result.getData() != null) {
                    RegistrationError error = (RegistrationError) this.result.getData();
                    if (error.getType() == 1) {
                        RegistrationDialogs.showReportFragment(getActivity(), -1, error.getDescription(), false);
                    } else if (error.getType() == 5 || error.getType() == 6) {
                        openScreen(RegistrationDialogs.createTryAgainShareDialog(error.getDescription(), new ProgressDialogListener(this)), "dlg");
                    } else {
                        RegistrationDialogs.showReportFragment(getActivity(), StringResources.phone_msg_lic_playstore_activation_license_retry, null, false);
                    }
                } else {
                    RegistrationDialogs.showReportFragment(getActivity(), StringResources.phone_msg_lic_reg_playstore_check_fail, null, false);
                }
            } else {
                RegistrationDialogs.showReportFragment(getActivity(), StringResources.phone_msg_lic_reg_playstore_check_fail, null, false);
            }
        } else if (this.checkTask != null) {
            RegistrationError error2 = null;
            // Even a successful result may carry a RegistrationError. Its description is toasted
            // only when its type field is 1, and it is passed on either way.
            if (this.result.getData() instanceof RegistrationError) {
                error2 = (RegistrationError) this.result.getData();
            }
            if (!(error2 == null || error2.getDescription() == null || error2.type != 1)) {
                UiUtils.makeToast(error2.getDescription(), Toast.LENGTH_LONG);
            }
            showRegistrationResult(this.checkTask.getLicenseUid(), this.checkTask.getRegistrationInfo(), error2);
        } else {
            // Reached on success when checkTask is null, because the license data is read from the
            // task.
            RegistrationDialogs.showReportFragment(getActivity(), StringResources.phone_msg_lic_playstore_activation_license_retry, null, false);
        }
    }

    /**
     * With a state, copies its fields into the LicenseInfo2 singleton, sets the state code to 5,
     * reloads screens while registration is in progress, and advances. Without a state, shows the
     * error's description or the retry message.
     */
    private void showRegistrationResult(String uid, LicenseState state, RegistrationError error) {
        if (state != null) {
            LicenseInfo2 info = LicenseInfo2.getInstance();
            info.setUserName(state.getSimNumber());
            info.setServerUrl(uid);
            info.setAccountName(state.getPiratedReason());
            // When the state has no value here, the account name falls back to the Google account
            // name from LicenseCardManager.
            if (state.getPiratedReason() == null) {
                info.setAccountName(LicenseCardManager.getGoogleAccountName());
            }
            info.setDeviceKey(state.getPirated());
            info.setEmail(state.getImeiNumber());
            info.setProductKey(state.getTrialNotificationTimestamp());
            info.setStateCode(5);
            if (state.isRegInProgress()) {
                ScreenManager.getInstance().reloadScreens(false);
            }
            navigateToNext();
        } else if (error != null) {
            RegistrationDialogs.showReportFragment(getActivity(), -1, error.getDescription(), false);
        } else {
            RegistrationDialogs.showReportFragment(getActivity(), StringResources.phone_msg_lic_playstore_activation_license_retry, null, false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (this.checkTask != null) {
            this.checkTask.detach();
            // cancel(true) lets AsyncTask interrupt a background step that is still running.
            this.checkTask.cancel(true);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the progress dialog is shown here: the title and description are set to -1, and the
        // next, help and back controls are hidden.
        setTitle2(-1);
        setTitleDescription(-1);
        setNextVisible(false);
        setHelpVisible(false);
        setBackVisible(false);
    }
}
