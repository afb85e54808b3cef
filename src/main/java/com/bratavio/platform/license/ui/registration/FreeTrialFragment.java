/*
 * Starts a registration-info fetch task when the fragment is created and, unless it is being
 * restored, shows a progress dialog while that task runs. Results come back through
 * onActionSelected. If the fragment is paused, a result is held until it resumes; otherwise
 * onPendingResume dismisses the dialog and posts an ActivationCheckTask to the handler. When the
 * view is destroyed the tasks are detached, and they are cancelled only in onDestroy.
 * saveActivation copies a LicenseState into the shared LicenseInfo2 singleton.
 */
package com.bratavio.platform.license.ui.registration;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratavio.java.license.model.LicenseState;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.license.LicenseInfo2;
import com.bratavio.platform.license.StringResources;
import com.bratavio.platform.license.backend.ProductKeyActivationTask;
import com.bratavio.platform.license.backend.RegisterInfoFetchTask;
import com.bratavio.platform.license.ui.activation.RegistrationDialogs;
import com.bratavio.platform.license.ui.activation.ScreenManager;
import com.bratavio.platform.utils.ResultListener;
import com.bratavio.platform.utils.TaskResult;

public class FreeTrialFragment extends BaseRegistrationFragment implements ResultListener {
    /**
     * Created in onCreate2, so onPendingResume depends on onCreate2 having run first.
     */
    private Handler handler2;
    int activationMode = 1;
    int fdnCheckMode = 2;
    /**
     * Holds the last result given to onActionSelected, so a result deferred during a pause is
     * still there when the fragment resumes.
     */
    TaskResult result = null;
    RegisterInfoFetchTask activationTask;
    ProductKeyActivationTask fdnCheckTask;

    private BaseDialogFragment progressDialog;

    LicenseInfo2 settings = LicenseInfo2.getInstance();

    @Override
    protected boolean hasRequiredInput() {
        // This fragment does not require input
        return false;
    }

    @Override
    protected boolean isFormValid() {
        // This fragment does not require validation
        return true;
    }

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);
        handler2 = new Handler();
        findWritableStoragePath();
        // findWritableStoragePath has just assigned activationTask, so the status check never sees
        // null. A restored instance, where savedInstanceState is non-null, skips the progress
        // dialog.
        if (savedInstanceState == null && activationTask.getStatus() != AsyncTask.Status.FINISHED) {
            openRegistrationHome();
        }
    }

    /**
     * Builds both tasks but executes only activationTask, passing an empty argument array.
     */
    final void findWritableStoragePath() {
        activationTask = new RegisterInfoFetchTask(this, activationMode);
        fdnCheckTask = new ProductKeyActivationTask(this, fdnCheckMode);
        activationTask.execute(new String[0]);
    }

    final void openRegistrationHome() {

        progressDialog = RegistrationDialogs.createProgressDialog(
                StringResources.app_name, StringResources.msg_retrieving);
        progressDialog.setCanceledOnTouchOutside(false);
        // Touches outside the dialog are ignored, and an explicit cancel is handled by
        // DismissListener.
        progressDialog.setCancelListener(new DismissListener(this));
        showDialog(progressDialog, "");
    }

    @Override
    public String getAnalyticsName() {
        return "Registration:FdnCheck";
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void onPendingResume() {
        // Dismiss progress dialog
        if (!isActivityGone() && progressDialog != null
                && !progressDialog.isShowing() && progressDialog.isAdded()) {
            progressDialog.dismissSafely();
            progressDialog = null;
        }
        // Result handling is queued through ActivationCheckTask on the looper of the thread that
        // ran onCreate2, not run inline.
        handler2.post(new ActivationCheckTask(this));
    }

    @Override
    public void onActionSelected(TaskResult result) {
        this.result = result;
        // While paused, defer handling until the fragment resumes
        if (isPaused) {
            resumePending = true;
        } else {
            onPendingResume();
        }
    }

    /**
     * Cancels activationTask, interrupting its thread if it is running. It does nothing when the
     * task is null.
     */
    final void showShareLogsDialog() {
        if (activationTask != null) {
            activationTask.cancel(true);
        }
    }

    final void cancelFdnCheckTask() {
        if (fdnCheckTask != null) {
            fdnCheckTask.cancel(true);
        }
    }

    @Override
    public void onAsyncTaskStarted(TaskResult result) {
    }

    public void finishActivity() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both tasks are cancelled only here, when the fragment itself ends, while onDestroyView
        // just detaches them.
        showShareLogsDialog();
        cancelFdnCheckTask();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (activationTask != null) {
            activationTask.detach();
        }
        if (fdnCheckTask != null) {
            fdnCheckTask.detach();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle2(-1);
        setTitleDescription(-1);
        // Next, Help and Back are all hidden while this fragment is shown.
        setNextVisible(false);
        setHelpVisible(false);
        setBackVisible(false);
    }

    /**
     * Does nothing when license is null.
     */
    void saveActivation(LicenseState license, int errorCode, boolean forceRegister) {
        if (license != null) {
            LogHelper.log("FREE TRIAL ACTIVATION", 1, "User is already activated before.");
            // Copies the license fields into the LicenseInfo2 singleton and stores errorCode as
            // the state code.
            LicenseInfo2.getInstance().setEmail(license.getImeiNumber());
            LicenseInfo2.getInstance().setUserName(license.getSimNumber());
            LicenseInfo2.getInstance().setAccountName(license.getPiratedReason());
            LicenseInfo2.getInstance().setDeviceKey(license.getPirated());
            LicenseInfo2.getInstance().setStateCode(errorCode);
            // Only a registration still in progress sets the first-run flag to forceRegister and
            // reloads the screens.
            if (license.isRegInProgress()) {
                LicenseInfo2.getInstance().setFirstRunDone(forceRegister);
                ScreenManager.getInstance().reloadScreens(false);
            }
        }
    }
}
