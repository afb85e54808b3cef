/*
 * Runs a license restore and reports its outcome as dialogs. onStart fills a RegisterInfo from
 * LicenseInfo2 and starts one PurchaseTask, while onCreateView shows a non-cancelable progress
 * dialog. The task reports back through onActionSelected. If the fragment is stopped at that
 * moment, the result waits in pendingResultDialog and is shown from onResume; otherwise
 * showRestoreResult runs at once. showRestoreResult removes the progress dialog and shows either
 * the success dialog or an error built from the task result or LicenseManager's stored error.
 */
package com.bratavio.platform.license.ui.registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratavio.java.license.model.RegistrationError;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.license.LicenseInfo2;
import com.bratavio.platform.license.StringResources;
import com.bratavio.platform.license.backend.LicenseManager;
import com.bratavio.platform.license.backend.PurchaseTask;
import com.bratavio.platform.license.ui.activation.RegistrationDialogs;
import com.bratavio.platform.license.ui.activation.SuccessDialogListener;
import com.bratavio.platform.utils.ResultListener;
import com.bratavio.platform.utils.TaskResult;
import com.bratavio.registerapi.RegisterInfo;

public class RestoreKeyFragment extends BaseFragment implements ResultListener {

    /**
     * Set in onStop and cleared in onResume, so it is true while the fragment is stopped and
     * decides whether a result must wait.
     */
    private boolean isStarted = false;
    /**
     * Set when a result arrives while stopped; onResume clears it before showing the result, so
     * the result is shown once.
     */
    private boolean pendingResultDialog = false;
    private PurchaseTask restoreTask;
    private TaskResult restoreListener = null;
    private BaseDialogFragment restoreDialog;
    private BaseDialogFragment resultDialog;

    @Override
    public void onStart() {
        super.onStart();
        LicenseInfo2 lsInf = LicenseInfo2.getInstance();
        RegisterInfo registerInfo = LicenseManager.getInstance().getRegisterInfo(lsInf.getStateCode());
        // Restore request fields come from the current license info: email as product key, session
        // id as restore key, mode as activation method.
        registerInfo.strProductKey = lsInf.getEmail();
        registerInfo.strRestoreKey = lsInf.sessionId;
        registerInfo.iActivationMethod = lsInf.getMode();
        // The null check limits the task to one run per fragment instance, although onStart
        // repeats on every return to the foreground and rewrites the RegisterInfo fields each
        // time.
        if (this.restoreTask == null) {
            this.restoreTask = new PurchaseTask(this);
            this.restoreTask.execute(new RegisterInfo[]{registerInfo});
        }
    }

    @Override
    public boolean handleBackPress() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((BaseActionBarActivity) getActivity()).setTitle(getString(StringResources.text_restore_header));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.restoreDialog = RegistrationDialogs.createProgressDialog(StringResources.text_restore_header, StringResources.msg_dlg_restore_desc);
        // The dialog is recreated each time the view is created and cannot be cancelled by the
        // user.
        this.restoreDialog.setCancelable(false);
        this.restoreDialog.setDismissListener(new DataListener(this));
        this.restoreDialog.setCancelListener(new FinishIfActiveListener(this));
        showDialog(this.restoreDialog, "dialog");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();
        this.isStarted = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.isStarted = false;
        if (this.pendingResultDialog) {
            this.pendingResultDialog = false;
            showRestoreResult();
        }
    }

    private void showRestoreResult() {
        // The progress dialog is dismissed and dropped only when it is still added but not
        // reported as showing.
        if (this.restoreDialog != null && !this.restoreDialog.isShowing() && this.restoreDialog.isAdded()) {
            this.restoreDialog.dismissSafely();
            this.restoreDialog = null;
        }

        // Nothing is shown unless LicenseInfo2 is in full mode.
        if(LicenseInfo2.getInstance().isFullMode()){
            if (this.restoreListener != null) {
                RegistrationError backServerError = LicenseManager.getInstance().getRegistrationError();
                RegistrationError restoreRes = (RegistrationError) this.restoreListener.getResult();

                if (this.restoreListener.isSuccess()) {
                    reportRestoreSuccess();
                } else if (restoreRes != null && restoreRes.type == 5) {
                    RegistrationDialogs.showErrorDialog(getActivity(), 300, -1);
                } else if (restoreRes != null && restoreRes.type == 6) {
                    RegistrationDialogs.showErrorDialog(getActivity(), 400, -1);
                } else {
                    // Message order is the task's own error description, then LicenseManager's
                    // stored error, then the generic restore_failed text. Empty strings count as
                    // missing, so a task description of "" falls through to the stored error.
                    String message = restoreRes != null ? restoreRes.getDescription() : null;
                    if (message != null && message.length() > 0) {
                        RegistrationDialogs.showErrorMessage(getActivity(), -1, restoreRes.getDescription());
                    } else if (backServerError != null && backServerError.getDescription() != null
                            && backServerError.getDescription().length() > 0) {
                        RegistrationDialogs.showErrorMessage(getActivity(), -1, backServerError.getDescription());
                    } else {
                        RegistrationDialogs.showErrorMessage(getActivity(), -1, getString(StringResources.restore_failed));
                    }
                }
            } else {
                // Without a task result only LicenseManager's stored error is used, and nothing is
                // shown when it is null.
                RegistrationError response = LicenseManager.getInstance().getRegistrationError();
                RegistrationError backServerError = LicenseManager.getInstance().getRegistrationError();
                if (response != null) {
                    String message = response.getDescription();
                    if (message != null && message.length() > 0) {
                        RegistrationDialogs.showErrorMessage(getActivity(), -1, response.getDescription());
                    } else if (backServerError != null && backServerError.getDescription() != null
                            && backServerError.getDescription().length() > 0) {
                        RegistrationDialogs.showErrorMessage(getActivity(), -1, backServerError.getDescription());
                    } else {
                        RegistrationDialogs.showErrorMessage(getActivity(), -1, getString(StringResources.restore_failed));
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Same dismissal conditions as in showRestoreResult, checked only while the activity is
        // still present; the result dialog is handled the same way.
        if (!isActivityGone() && this.restoreDialog != null && !this.restoreDialog.isShowing() && this.restoreDialog.isAdded()) {
            this.restoreDialog.dismissSafely();
            this.restoreDialog = null;
        }
        if (!(isActivityGone() || this.resultDialog == null || this.resultDialog.isShowing() || !this.resultDialog.isAdded())) {
            this.resultDialog.dismissSafely();
            this.resultDialog = null;
        }
        if (this.restoreTask != null) {
            this.restoreTask.detach();
        }
    }

    @Override
    public void onAsyncTaskStarted(TaskResult res) {
    }

    @Override
    public void onActionSelected(TaskResult restoreListener) {
        // Stored so that showRestoreResult, possibly run later from onResume, reads this result.
        this.restoreListener = restoreListener;
        // While the flag is set the result is shown on the next onResume
        if (this.isStarted) {
            this.pendingResultDialog = true;
        } else {
            showRestoreResult();
        }
    }

    @Override
    public String getAnalyticsName() {
        return "Registration:RenewalKeyActivation";
    }

    private void showOkDialog() {
        // The dialog is not closed by touches outside it; its positive button calls
        // SuccessDialogListener.
        this.resultDialog = RegistrationDialogs.createRestoreDialog(-1, -1);
        this.resultDialog.setPositiveButton(StringResources.btn_ok, new SuccessDialogListener());
        this.resultDialog.setCanceledOnTouchOutside(false);
        showDialog(this.resultDialog, "dialog");
    }

    private void reportRestoreSuccess() {
        // Clears the stored expired flag before LicenseInfo2 is released, then runs
        // OneTimeServicesRunnable on a new thread, so the success dialog and analytics do not wait
        // for it.
        SecurePrefs.putBoolean(ApplicationManager.getAppContext(), "Mobsec", "PREF_APPLICATION_EXPIRED", false);
        LicenseInfo2.getInstance().release();
        new Thread(new OneTimeServicesRunnable(this)).start();
        showOkDialog();
        GoogleAnalyticsTracker.getInstance().sendEvent("Registration", "Functionality", getString(StringResources.phone_ga_reg_restore_success), null);
        // The version status preference is reset to -1 after the event is sent.
        SecurePrefs.putInt(getContext(), "Mobsec", "PREF_MOB_VER_STATUS", Integer.valueOf(-1));
    }
}
