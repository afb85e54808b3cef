/*
 * Runs the Play Store renewal check for a vendor id passed in the arguments, then turns its result
 * into the next screen or an error. onCreate2 refuses rooted devices; otherwise it starts
 * PlayStoreRenewalCheckTask with this fragment as listener and shows a progress dialog. The task
 * reports back through onActionSelected. If the fragment is paused, the result waits in
 * pendingResult and is delivered from onResume. deliverPendingResult closes the progress dialog
 * and picks one of three outcomes: the scheme list, a billing-unsupported message or a generic
 * failure. onDestroyView closes the dialog and detaches and cancels the task.
 */
package com.bratavio.platform.license.ui.registration;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bratavio.java.license.model.RegistrationError;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.license.LicenseInfo2;
import com.bratavio.platform.license.StringResources;
import com.bratavio.platform.license.backend.PlayStoreRenewalCheckTask;
import com.bratavio.platform.license.ui.activities.ScrPlaystoreRenewal;
import com.bratavio.platform.license.ui.activation.LicenseCardManager;
import com.bratavio.platform.license.ui.activation.RegistrationDialogs;
import com.bratavio.platform.utils.ResultListener;
import com.bratavio.platform.utils.TaskResult;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.sdk.premium.SchemeDetails;

import java.util.ArrayList;

public class PlayStoreRenewalFragment extends BaseFragment implements
        DialogInterface.OnCancelListener, ResultListener {
    /**
     * Created in onCreate2 only on the non-rooted path when arguments exist. The failure branch of
     * deliverPendingResult and onDestroyView check it for null.
     */
    private PlayStoreRenewalCheckTask renewalTask;
    /**
     * Set true in onPause and false in onResume, so it holds while the fragment is paused.
     * onActionSelected reads it to decide whether to defer the result.
     */
    private boolean resumed = false;
    /**
     * Marks a result that arrived while paused and still needs delivery. onResume clears it before
     * delivering, so delivery happens once.
     */
    private boolean resultPending = false;
    private String pendingMessage = null;
    /**
     * Last result from the task. A null or unsuccessful value falls through to an error dialog.
     */
    private TaskResult pendingResult;
    /**
     * Kept so it can be dismissed when the result comes in or the view is destroyed. It is set to
     * null after dismissal.
     */
    private BaseDialogFragment progressDialog;

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);

        ((BaseActionBarActivity) getActivity())
                .setTitle(getString(StringResources.text_renew_header));

        // On a rooted device no task starts, so no progress dialog or result follows; only the
        // error is shown.
        if (DeviceInfo.isRooted2(getContext())) {
            LogHelper.log("GENERAL", 3,
                    "Device is rooted. DIssmiss fragment");
            RegistrationDialogs.showErrorMessage(getActivity(), -1,
                    getString(StringResources.phone_msg_lic_playstore_renewal_not_support));
        } else {
            Bundle argument = getArguments();
            // Without arguments no task is created and the fragment shows only its title.
            if (argument != null) {
                // The key must match the one RenewPreCheckFragment.showPlayStoreRenewal writes.
                // getInt yields 0 if the key is absent.
                int vendorId = argument.getInt("VENDOR_ID");
                LogHelper.log("GENERAL", 3,
                        "Device is not rooted. Continue with renewal process");

                renewalTask = new PlayStoreRenewalCheckTask(this);
                renewalTask.execute(vendorId);
                // Status is read right after execute. The dialog is shown unless the task is
                // already FINISHED, in which case only a toast appears.
                if (renewalTask.getStatus() != AsyncTask.Status.FINISHED) {
                    showProgressDialog();
                } else if (renewalTask.getStatus() == AsyncTask.Status.FINISHED) {
                    UiUtils.makeToast("Renewal task already finished.",
                            Toast.LENGTH_SHORT);
                }
            }
        }
    }

    private void showProgressDialog() {
            progressDialog = RegistrationDialogs.createProgressDialog(
                    StringResources.text_renew_header, StringResources.phone_msg_lic_please_wait);
            // Touches outside do not close the dialog. A cancel reaches ProgressDismissListener
            // instead, which finishes the activity.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelListener(new ProgressDismissListener(this));
            openScreen(progressDialog, "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = false;
        // Example: the task finishes while paused, so onActionSelected sets resultPending. Here
        // the flag is cleared first, then the stored result is delivered once.
        if (resultPending) {
            resultPending = false;
            deliverPendingResult();
        }
    }

    private void deliverPendingResult() {

        // Dismisses the dialog only while the activity exists and the dialog is still on screen,
        // then drops the reference.
        if (!isActivityGone()) {
            if (progressDialog != null && progressDialog.isVisible()
                    && !progressDialog.isHidden()) {
                progressDialog.dismissSafely();
                progressDialog = null;
            }
        }
        // A successful result carries a RegistrationError as payload, and the scheme list is read
        // from the task itself.
        if (pendingResult != null && pendingResult.isSuccess()) {
            onSchemesResult(renewalTask.getSchemeDetails(),
                    (RegistrationError) pendingResult.getResult());
        } else if (renewalTask != null && renewalTask.billingUnsupported) {
            RegistrationDialogs.showErrorMessage(
                    getActivity(),
                    -1,
                    getString(StringResources.phone_lbl_lic_playstore_renewal_version_mismatch));
            GoogleAnalyticsTracker.getInstance().sendEvent(
                    "Registration",
                    "Functionality",
                    getString(StringResources.phone_ga_reg_renew_fail),
                    null);
        } else {
            RegistrationDialogs.showErrorMessage(getActivity(), -1,
                    getString(StringResources.phone_msg_lic_renewal_failure));
            GoogleAnalyticsTracker.getInstance().sendEvent(
                    "Registration",
                    "Functionality",
                    getString(StringResources.phone_ga_reg_renew_fail),
                    null);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Uses the same visibility guard as deliverPendingResult, so a dialog that is already
        // dismissed is not touched again.
        if (!isActivityGone() && progressDialog != null && progressDialog.isVisible() && !progressDialog.isHidden()) {
            progressDialog.dismissSafely();
            progressDialog = null;
        }
        if (renewalTask != null) {
            // The task is detached before cancel(true); the true argument lets AsyncTask interrupt
            // its worker if it is running.
            renewalTask.detach();
            renewalTask.cancel(true);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }

    @Override
    public void onAsyncTaskStarted(TaskResult taskResult) {
        UiUtils.makeToast(taskResult.getMessage(), Toast.LENGTH_LONG);
    }

    @Override
    public void onActionSelected(TaskResult taskResult) {
        // Stored before the pause check so onResume can deliver it later. A newer result replaces
        // an older one that is still waiting.
        pendingResult = taskResult;
        if (resumed) {
            resultPending = true;
        } else {
            deliverPendingResult();
        }
    }

    public void onSchemesResult(ArrayList<SchemeDetails> features,
                                RegistrationError errorCode) {
        // A non-null list means schemes are available. State code 6 is set, the list goes to
        // ScrPlaystoreRenewal as RENEWAL_OPTIONS, and this activity finishes after the success
        // event is sent.
        if (features != null) {
            LicenseInfo2.getInstance().setStateCode(6);
            LogHelper.log("RENEW", 1, "onResult : size : "+features.size());
            Intent schemeSelectionIntent = new Intent(getActivity(),
                    ScrPlaystoreRenewal.class);
            schemeSelectionIntent.putParcelableArrayListExtra(
                    "RENEWAL_OPTIONS", features);
            startActivity(schemeSelectionIntent);

            GoogleAnalyticsTracker.getInstance().sendEvent(
                    "Registration",
                    "Functionality",
                    getString(StringResources.phone_ga_reg_renew_success),
                    null);
            getActivity().finish();
        } else {
            // A null list sends the error code to the license status card with code 107, and the
            // activity is left open.
            LicenseCardManager.showLicenseStatus(getActivity(),
                    errorCode, 107);
            GoogleAnalyticsTracker.getInstance()
                    .sendEvent("Registration", "Functionality",
                            getString(StringResources.phone_ga_reg_renew_fail),
                            null);
        }
    }

    @Override
    public String getAnalyticsName() {
        return "Registration:PlayStoreRenewalCheck";
    }
}
