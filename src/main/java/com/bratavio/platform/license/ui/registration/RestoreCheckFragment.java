package com.bratavio.platform.license.ui.registration;

import static com.bratavio.platform.license.StringResources.app_name;
import static com.bratavio.platform.license.StringResources.msg_email_id_mismatch;
import static com.bratavio.platform.license.StringResources.msg_please_wait;
import static com.bratavio.platform.license.StringResources.phone_msg_lic_failure_license_fetch;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.bratavio.java.license.model.RegistrationError;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.util.text.StringUtils;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.platform.license.LicenseInfo2;
import com.bratavio.platform.license.ViewIds;
import com.bratavio.platform.license.backend.FetchRegisteredEmailIdTask;
import com.bratavio.platform.license.backend.LicenseManager;
import com.bratavio.platform.license.ui.activation.RegistrationDialogs;
import com.bratavio.platform.license.ui.activation.ScreenManager;
import com.bratavio.platform.utils.ResultListener;
import com.bratavio.platform.utils.TaskResult;
import com.bratavio.registerapi.RegisterInfo;

/**
 * This fragment decides whether registration data has to be restored or
 * registration is to be performed
 */
public class RestoreCheckFragment extends BaseFragment implements ResultListener {
    /**
     * Set by startFetch, cancelled in onDestroy and detached in onStop.
     */
    private FetchRegisteredEmailIdTask fetchTask;
    private BaseDialogFragment progressDialog;

    /**
     * Together with resultPending and res, this defers a result delivered between onPause and
     * onResume, so dialogs and fragment transactions run only while resumed.
     */
    private boolean paused;
    private boolean resultPending;
    private TaskResult res;

    @Override
    public void onCreate2(Bundle state) {
        super.onCreate2(state);

        if (fetchTask == null) {
            startFetch();
        }

        // The progress dialog appears only on a fresh creation with no saved state, and only while
        // the task has not yet finished.
        if (state == null) {
            if (fetchTask.getStatus() != AsyncTask.Status.FINISHED) {
                showProgress();
            }
        }
    }

    /**
     * Package-private so RestoreCheckDialogListener can rerun the fetch from the try-again dialog.
     * Each call replaces fetchTask with a new task, and the progress dialog is not shown again.
     */
    final void startFetch() {
        LicenseInfo2 info = LicenseInfo2.getInstance();
        RegisterInfo info2 = LicenseManager.getInstance().createRegisterInfo(126);
        // The restore key is taken from the session id held by LicenseInfo2, and the activation
        // method from its mode.
        info2.strRestoreKey = info.sessionId;
        info2.iActivationMethod = info.getMode();
        fetchTask = new FetchRegisteredEmailIdTask(this, info2);
        fetchTask.execute();
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        if (resultPending) {
            resultPending = false;
            showRestoreResult();
        }
    }

    private void showProgress() {
        progressDialog = RegistrationDialogs.createProgressDialog(app_name, msg_please_wait);
        // Touches outside the dialog are ignored. Only an explicit cancel reaches
        // RestoreCheckDismissListener, which finishes the activity.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelListener(new RestoreCheckDismissListener(this));
        showDialog(progressDialog, "");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelFetch();
    }

    private void cancelFetch() {
        if (fetchTask != null) {
            // Passing true lets AsyncTask interrupt the worker thread if the task is still
            // running.
            fetchTask.cancel(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (fetchTask != null) {
            fetchTask.detach();
        }

        if (fetchTask != null) {
            fetchTask.detach();
        }
    }

    @Override
    public void onAsyncTaskStarted(TaskResult res) {
    }

    @Override
    public String getAnalyticsName() {
        return null;
    }

    @Override
    public void onActionSelected(TaskResult res) {
        // The result is kept in a field so showRestoreResult can read it either now or later from
        // onResume.
        this.res = res;
        if (paused) {
            resultPending = true;
        } else {
            showRestoreResult();
        }
    }

    private void showRestoreResult() {
        // The dialog is dropped after dismissal, so a later replayed result does not try to
        // dismiss it again.
        if (!isActivityGone() && progressDialog != null && !progressDialog.isDismissed()) {
            progressDialog.dismissSafely();
            progressDialog = null;
        }

        // A null value counts as a failed fetch. The registration error's description is shown, or
        // a generic fetch-failure text when that description is blank.
        if (res.getValue() == null) {
            RegistrationError error = LicenseManager.getInstance().getRegistrationError();
            LogHelper.log("LICENSE_MANAGER", 1, "FrgRestoreCheck:"
                    + error.getType() + ", subtype: " + error.getSubCode());
            String message = error.getDescription();

            if (StringUtils.isBlank(message)) {
                RegistrationDialogs.showErrorMessage(getActivity(), -1,
                        getString(phone_msg_lic_failure_license_fetch));
            } else {
                RegistrationDialogs.showErrorMessage(getActivity(), -1, message);
            }

            // The task is cancelled once the failure message has been shown.
            cancelFetch();
        } else {
            RegistrationError error = LicenseManager.getInstance().getRegistrationError();
            LogHelper.log("LICENSE_MANAGER", 1, "FrgRestoreCheck:"
                    + error.getType() + ", subtype: " + error.getSubCode());

            // Values that are not Integer fall through, and no message is shown.
            if (res.getValue() instanceof Integer) {
                int status = ((Integer) res.getValue()).intValue();

                // Status 3 wins over any error type. Error types 5 and 6 are checked before status
                // 1, so they bring up the retry dialog even when the status is 1.
                if (status == 3) {
                    proceedToRestore();
                } else if ((error != null && error.type == 5)
                        || error.type == 6) {
                    showDialog(RegistrationDialogs.createTryAgainDialog(
                            error.getDescription(), new RestoreCheckDialogListener(this)), "dlg");
                } else if (status == 1) {
                    String email = fetchTask.getRegisteredEmailId();
                    if (!StringUtils.isBlank(email)) {
                        int pos = email.indexOf("@");
                        String domain = email.substring(pos);
                        email = email.charAt(0) + email.substring(1, pos).replaceAll("[a-zA-z0-9.]", "*") + domain;
                        String message = getString(msg_email_id_mismatch, email);
                        RegistrationDialogs.showErrorMessage(getActivity(), -1, message);
                    } else {
                        RegistrationDialogs.showErrorMessage(getActivity(), -1,
                                getString(phone_msg_lic_failure_license_fetch));
                    }
                } else {
                    RegistrationDialogs.showErrorMessage(getActivity(), -1,
                            error.getDescription());
                }
            }
        }
    }

    /**
     * Moves on to the next ScreenManager screen when the fetch reports status 3.
     */
    private void proceedToRestore() {
        LogHelper.log("REGISTRATION", 1, "FrgRestoreCheck : proceedToRestore");
        ScreenManager scrMgr = ScreenManager.getInstance();

        String firstScreen = scrMgr.nextScreen();

        // A null next screen means there is nothing left to show, so the activity is closed.
        if (firstScreen == null) {
            if (getActivity() != null)
                getActivity().finish();
        } else {
            Fragment f = Fragment.instantiate(getActivity(), firstScreen);
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            // puts the next screen into the content container, then commits
            ft.replace(ViewIds.content, f);
            // This is added to the back stack, so pressing Back from the next screen returns to
            // this fragment.
            ft.addToBackStack(null);
            ft.commit();
        }
    }
}
