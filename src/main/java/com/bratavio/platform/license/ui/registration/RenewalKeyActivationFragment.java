/*
 * Runs a license renewal. On start it fills a RegisterInfo from the license state and build info
 * and submits it once through a RegisterInfoTask, while a non-cancelable progress dialog is shown.
 * The task reports back through onActionSelected; if the fragment is paused at that moment, the
 * result is stored and shown on the next resume. showRenewResult closes the progress dialog and
 * then picks a success dialog, an error dialog or a license status card by license mode and error
 * type. When the view is destroyed, both dialogs are dismissed and the task is detached from this
 * fragment.
 */
package com.bratavio.platform.license.ui.registration;

import static com.bratavio.platform.license.StringResources.btn_ok;
import static com.bratavio.platform.license.StringResources.msg_dlg_renew_desc;
import static com.bratavio.platform.license.StringResources.phone_ga_reg_renew_success;
import static com.bratavio.platform.license.StringResources.phone_msg_lic_reg_request_submitted;
import static com.bratavio.platform.license.StringResources.phone_title_reg_renewal_success;
import static com.bratavio.platform.license.StringResources.renew_failed;
import static com.bratavio.platform.license.StringResources.text_renew_header;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratavio.java.event.EventSource;
import com.bratavio.java.license.model.RegistrationError;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.FeatureFlags;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.license.LicenseInfo2;
import com.bratavio.platform.license.backend.LicenseManager;
import com.bratavio.platform.license.backend.RegisterInfoTask;
import com.bratavio.platform.license.ui.activation.LicenseCardManager;
import com.bratavio.platform.license.ui.activation.RegistrationDialogs;
import com.bratavio.platform.license.ui.activation.SuccessDialogListener;
import com.bratavio.platform.utils.ResultListener;
import com.bratavio.platform.utils.TaskResult;
import com.bratavio.registerapi.RegisterInfo;

public class RenewalKeyActivationFragment extends BaseFragment implements ResultListener {
    private boolean renewPending = false;
    /**
     * True between onPause and onResume; onActionSelected reads it to choose between showing the
     * result now and deferring it.
     */
    private boolean paused = false;
    /**
     * Set when a result arrives while paused; onResume clears it and shows the stored result
     * exactly once.
     */
    private boolean resultPending = false;
    /**
     * Progress dialog built in onCreateView; nulled after dismissal so later dismiss checks skip
     * it.
     */
    private BaseDialogFragment renewDialog;
    private BaseDialogFragment successDialog;
    /**
     * Created only while null, so this instance submits at most one request even though onStart
     * runs on every restart; it is not reset after detach.
     */
    private RegisterInfoTask registerTask;
    /**
     * Latest task result, or null when none has arrived; showRenewResult treats null as a separate
     * case.
     */
    private TaskResult pendingResult = null;

    public RenewalKeyActivationFragment() {
    }

    /**
     * Casts the host to BaseActionBarActivity, so any other host activity throws
     * ClassCastException here.
     */
    @Override
    public void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);
        ((BaseActionBarActivity)this.getActivity()).setTitle(this.getString(text_renew_header));
    }

    @Override
    public void onStart() {
        super.onStart();
        LicenseInfo2 licInfo = LicenseInfo2.getInstance();
        RegisterInfo regInfo = LicenseManager.getInstance().getRegisterInfo(licInfo.getStateCode());
        // With the feature enabled, the product and master keys come from build info and are left
        // unchanged when it is null; otherwise the product key field carries the license email.
        if(ApplicationManager.isFeatureEnabled()) {
            EventSource buildInfo = ApplicationManager.getInstance().getBuildInfo();
            if(buildInfo != null) {
                regInfo.strProductKey = buildInfo.getProductKey();
                regInfo.masterKey = buildInfo.getMasterKey();
            }
        } else {
            regInfo.strProductKey = licInfo.getEmail();
        }

        // The renewal key is the stored product key; the contact fields and activation mode are
        // copied onto the same RegisterInfo before it is sent.
        regInfo.strRenewalKey = licInfo.getProductKey();
        regInfo.strEmailID = ApplicationManager.getInstance().getBuildInfo().getEmailId();
        regInfo.strUserName = ApplicationManager.getInstance().getBuildInfo().getUserName();
        regInfo.strMobileNumber = ApplicationManager.getInstance().getBuildInfo().getMobileNumber();
        regInfo.iActivationMethod = licInfo.getMode();
        if(this.registerTask == null) {
            this.registerTask = new RegisterInfoTask(this);
            this.registerTask.execute(new RegisterInfo[]{regInfo});
        }

    }

    @Override
    public boolean handleBackPress() {
        return false;
    }

    /**
     * Every view creation builds and shows a fresh progress dialog under the tag "dialog", the
     * same tag the success dialog later uses.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.renewDialog = RegistrationDialogs.createProgressDialog(text_renew_header, msg_dlg_renew_desc);
        this.renewDialog.setCancelable(false);
        this.renewDialog.setDismissListener(new RenewalDialogListener(this));
        this.renewDialog.setCancelListener(new RenewalDismissListener(this));
        this.showDialog(this.renewDialog, "dialog");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        this.paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.paused = false;
        // The flag is cleared before the result is shown, so a second resume does not replay it.
        if(this.resultPending) {
            this.resultPending = false;
            this.showRenewResult();
        }

    }

    /**
     * Dismisses the progress dialog, then shows the outcome. Full mode gives success, a fixed
     * error dialog for types 5 and 6, or a message; other modes give a submitted notice or the
     * license status card.
     */
    private void showRenewResult() {
        // Dismissal is skipped when the dialog's state is already saved or it is not added;
        // nulling it prevents a second dismissal.
        if(this.renewDialog != null && !this.renewDialog.isStateSaved() && this.renewDialog.isAdded()) {
            this.renewDialog.dismissSafely();
            this.renewDialog = null;
        }

        if(LicenseInfo2.getInstance().isFullMode()) {
            if(this.pendingResult != null) {
                RegistrationError lastErrorModel = LicenseManager.getInstance().getRegistrationError();
                // The cast runs before the success check, so even a successful result must carry a
                // RegistrationError or a null model.
                RegistrationError errorModel = (RegistrationError)this.pendingResult.getModel();
                if(this.pendingResult.isSuccess()) {
                    this.onRenewSuccess();
                } else if(errorModel != null && errorModel.type == 5) {
                    RegistrationDialogs.showErrorDialog(this.getActivity(), 300, -1);
                } else if(errorModel != null && errorModel.type == 6) {
                    RegistrationDialogs.showErrorDialog(this.getActivity(), 400, -1);
                } else {
                    // Message fallback order: the result's own description, then the manager's
                    // last registration error, then the generic renew_failed text. Example: a type
                    // 3 error with an empty description and a last error reading "Key expired"
                    // shows "Key expired".
                    String errorMessage = errorModel != null ? errorModel.getDescription() : null;
                    if(errorMessage != null && errorMessage.length() > 0) {
                        RegistrationDialogs.showErrorMessage(this.getActivity(), -1, errorModel.getDescription());
                    } else if(lastErrorModel != null && lastErrorModel.getDescription().length() > 0) {
                        RegistrationDialogs.showErrorMessage(this.getActivity(), -1, lastErrorModel.getDescription());
                    } else {
                        RegistrationDialogs.showErrorMessage(this.getActivity(), -1, this.getString(renew_failed));
                    }
                }
            } else {
                // No result in full mode: both reads fetch the same manager error, and when that
                // error is null no dialog is shown at all.
                RegistrationError lastErrorModel = LicenseManager.getInstance().getRegistrationError();
                RegistrationError errorModel = LicenseManager.getInstance().getRegistrationError();
                if(lastErrorModel != null) {
                    String errorMessage = lastErrorModel.getDescription();
                    if(errorMessage != null && errorMessage.length() > 0) {
                        RegistrationDialogs.showErrorMessage(this.getActivity(), -1, lastErrorModel.getDescription());
                    } else if(errorModel != null && errorModel.getDescription().length() > 0) {
                        RegistrationDialogs.showErrorMessage(this.getActivity(), -1, errorModel.getDescription());
                    } else {
                        RegistrationDialogs.showErrorMessage(this.getActivity(), -1, this.getString(renew_failed));
                    }
                }
            }
        } else if(this.pendingResult != null) {
            LicenseManager.getInstance().getRegistrationError();
            RegistrationError errorModel = (RegistrationError)this.pendingResult.getModel();
            // A successful result outside full mode only reports that the request was submitted; a
            // failure passes its error model to the status card with mode 2.
            if(this.pendingResult.isSuccess()) {
                RegistrationDialogs.showErrorMessage(this.getActivity(), -1, this.getString(phone_msg_lic_reg_request_submitted));
            } else {
                LicenseCardManager.showLicenseStatus(this.getActivity(), errorModel, 2);
            }
        } else {
            // Without any result the status card is shown with a null error model.
            LicenseCardManager.showLicenseStatus(this.getActivity(), null, 2);
        }

    }

    /**
     * Dismisses both dialogs only while the activity is still present and their state allows it,
     * then detaches the task from this fragment without nulling it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(!this.isActivityGone() && this.renewDialog != null && !this.renewDialog.isStateSaved() && this.renewDialog.isAdded()) {
            this.renewDialog.dismissSafely();
            this.renewDialog = null;
        }

        if(!this.isActivityGone() && this.successDialog != null && !this.successDialog.isStateSaved() && this.successDialog.isAdded()) {
            this.successDialog.dismissSafely();
            this.successDialog = null;
        }

        if(this.registerTask != null) {
            this.registerTask.detach();
        }

    }

    @Override
    public String getAnalyticsName() {
        return "Registration:RenewalKeyActivation";
    }

    /**
     * Callback carrying the task outcome; it is stored first so that the immediate path and the
     * deferred path both read the same pendingResult.
     */
    @Override
    public void onActionSelected(TaskResult result) {
        this.pendingResult = result;
        // Defer showing the result until the fragment is resumed
        if(this.paused) {
            this.resultPending = true;
        } else {
            this.showRenewResult();
        }

    }

    @Override
    public void onAsyncTaskStarted(TaskResult result) {
    }

    /**
     * Success dialog with an OK button handled by SuccessDialogListener; touches outside it do not
     * close it.
     */
    private void showSuccessDialog() {
        this.successDialog = RegistrationDialogs.createRenewalDialog(phone_title_reg_renewal_success, -1);
        this.successDialog.setPositiveButton(btn_ok, new SuccessDialogListener());
        this.successDialog.setCanceledOnTouchOutside(false);
        this.showDialog(this.successDialog, "dialog");
    }

    /**
     * Clears the expired flag in secure prefs and releases the license info before the success
     * dialog is shown. The one-time service notification runs on a new thread, off the calling
     * thread, and an analytics event is sent last.
     */
    private void onRenewSuccess() {
        SecurePrefs.putBoolean2(ApplicationManager.getAppContext(), "Mobsec", "PREF_APPLICATION_EXPIRED", false);
        LicenseInfo2.getInstance().release();
        (new Thread(new OneTimeServiceNotifier(this))).start();
        this.showSuccessDialog();
        GoogleAnalyticsTracker.getInstance().sendEvent("Registration", "Functionality", this.getString(phone_ga_reg_renew_success), (Long)null);
    }
}
