/*
 * Runs one insurance activation request when the screen starts and turns its outcome into a
 * success dialog or an error dialog. onStart builds a RegisterInfo from the LicenseInfo2 singleton
 * and hands it to a RegistrationTask2, with this fragment as its ResultListener. The task's result
 * arrives in onActionSelected. A result that arrives while the fragment is paused is held in
 * pendingResult and pendingCallback, then replayed from onResume, so dialogs are only opened while
 * resumed. onPendingResume dismisses the progress dialog opened in onCreateView and, in full mode,
 * either runs the success path or shows the most specific error text it can find.
 */
package com.bratavio.platform.license.ui.registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratavio.java.event.EventSource;
import com.bratavio.java.license.model.RegistrationError;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.lib.version.DateTimeUtils;
import com.bratavio.lib.apps.text.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.AppsFlyerTracker;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.license.LicenseInfo2;
import com.bratavio.platform.license.StringResources;
import com.bratavio.platform.license.backend.LicenseManager;
import com.bratavio.platform.license.backend.RegistrationTask2;
import com.bratavio.platform.license.ui.activation.LicenseCardManager;
import com.bratavio.platform.license.ui.activation.RegistrationDialogs;
import com.bratavio.platform.license.ui.activation.SuccessDialogListener;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.ResultListener;
import com.bratavio.platform.utils.TaskResult;
import com.bratavio.registerapi.RegisterInfo;

import java.util.GregorianCalendar;

public class InsuranceActivationFragment extends BaseRegistrationFragment implements ResultListener{

    /**
     * Created once in onStart and kept for the fragment's life, so returning to the screen does
     * not resend the request; onDestroyView detaches it.
     */
    private RegistrationTask2 registerTask;
    /**
     * Set by onPause and cleared by onResume; onActionSelected reads it to decide whether to
     * handle a result now or defer it.
     */
    private boolean paused = false;
    /**
     * True when a result came in while paused; onResume clears it before replaying, so each
     * deferred result is handled once.
     */
    private boolean pendingCallback = false;
    /**
     * Last result reported by the task; while it is null, onPendingResume falls back to the error
     * held by LicenseManager.
     */
    private TaskResult pendingResult = null;
    private BaseDialogFragment progressDialog;
    private BaseDialogFragment successDialog;

    @Override
    public void onStart() {
        super.onStart();
        // The null check makes the request run once per fragment instance, even though onStart
        // runs every time the screen comes back to the foreground.
        if (registerTask == null) {
            LicenseInfo2 licenseInfo = LicenseInfo2.getInstance();
            RegisterInfo registerInfo = LicenseManager.getInstance().createRegisterInfo(licenseInfo.getStateCode());
            registerInfo.strProductKey = licenseInfo.getEmail();
            registerInfo.transactionKey = licenseInfo.getAuthToken();
            registerInfo.iActivationMethod = licenseInfo.getMode();
            registerInfo.iRegistrationType = 127;

            // Insurance details are attached only for a license that is not yet active; an active
            // license sends just the key, token, mode and registration type set above.
            if (!licenseInfo.active) {
                // A blank value is sent as the placeholder "0000" rather than as an empty store
                // id.
                if (StringUtils.isBlank(licenseInfo.deviceModel)) {
                    registerInfo.storeId = "0000";
                } else {
                    registerInfo.storeId = licenseInfo.deviceModel;
                }
                // Zero-based index that is sent one-based through insuranceState below; for
                // example, index 2 is sent as 3.
                int selectedInsuranceState = LicenseCardManager.indexOfState(licenseInfo.pendingEmail);
                // the invoice and birth dates are carried in the license info's time fields
                GregorianCalendar calendarIP = new GregorianCalendar();
                calendarIP.setTimeInMillis(licenseInfo.lastSyncTime);
                // Both dates are formatted with the same pattern, read from the string resources.
                String insurancePurchaseDate = DateTimeUtils.formatDate(calendarIP.getTime(), ResourceUtils.getString(StringResources.phone_hint_ins_inv_date_2));

                GregorianCalendar calendar = new GregorianCalendar();
                calendar.setTimeInMillis(licenseInfo.lastOnlineTime);
                String insuranceBirthDate = DateTimeUtils.formatDate(calendar.getTime(), ResourceUtils.getString(StringResources.phone_hint_ins_inv_date_2));
                registerInfo.invDate = "" + insurancePurchaseDate;
                registerInfo.invNumber = licenseInfo.expiry;
                registerInfo.rate = licenseInfo.imsi;
                registerInfo.taxAmt = licenseInfo.carrierName;
                registerInfo.netSale = licenseInfo.deviceId;
                registerInfo.fatherName = licenseInfo.simSerial;
                registerInfo.birthDate = "" + insuranceBirthDate;
                registerInfo.otherDet = licenseInfo.brandName;
                registerInfo.insuranceState = selectedInsuranceState + 1;
                registerInfo.strOSVersion = DeviceInfo.getOsVersion();
                registerInfo.iIsMobOrTab = licenseInfo.versionCode;
                registerInfo.strMake = licenseInfo.language;
                registerInfo.strModel = licenseInfo.countryCode;
                registerInfo.strUserName = licenseInfo.getUserName();
                registerInfo.strEmailID = licenseInfo.getAccountName();
                registerInfo.strMobileNumber = licenseInfo.getDeviceKey();
                registerInfo.insImei = licenseInfo.region;

                // The promoter id is the resource prefix followed by the token, or by "0000" when
                // the token is blank.
                if (StringUtils.isBlank(licenseInfo.deviceToken)) {
                    registerInfo.promoterId =  ResourceUtils.getString(StringResources.phone_lbl_reg_ins_promoter_prefix)  + "0000";
                } else {
                    registerInfo.promoterId =  ResourceUtils.getString(StringResources.phone_lbl_reg_ins_promoter_prefix) + licenseInfo.deviceToken;
                }

                TelephonyInfo tinfo = TelephonyInfo.getInstance2(getContext());
                String otherImeis = null;
                // A second IMEI is only considered on a dual-SIM device and when the activation
                // method is not 1; otherwise imeiList keeps whatever createRegisterInfo gave it.
                if(tinfo.isDualSimStored() && registerInfo.iActivationMethod !=1) {
                    otherImeis = tinfo.getImei2();
                    // A blank second IMEI sets the list to null instead of sending an empty entry.
                    if(!StringUtils.isBlank(otherImeis)) {
                        registerInfo.imeiList = new String[]{ otherImeis };
                    } else {
                        registerInfo.imeiList = null;
                    }
                }

                // A city found for the chosen state is sent as its one-based index, so index 0
                // becomes "1"; a negative result sends the pushToken value itself.
                int selectedCity = LicenseCardManager.indexOfCity(licenseInfo.pendingEmail, licenseInfo.pushToken);
                if (selectedCity < 0) {
                    registerInfo.insuranceCity = licenseInfo.pushToken;

                } else {
                    registerInfo.insuranceCity = "" + (selectedCity + 1);
                }
            }
            registerTask = new RegistrationTask2(this);
            registerTask.execute(registerInfo);
        }
        // The next button stays hidden because this screen takes no input; the outcome is shown
        // through dialogs.
        setNextVisible(false);
    }

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);
        ((BaseActionBarActivity)getActivity()).setTitle(getString(StringResources.text_activate_insurance_header));
    }

    /**
     * All form data comes from LicenseInfo2, so there is nothing to require and validation always
     * passes.
     */
    @Override
    protected boolean hasRequiredInput() {
        return false;
    }

    @Override
    protected boolean isFormValid() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = super.onCreateView(inflater, container, savedInstanceState);

        // The progress dialog covers the whole request and cannot be cancelled by the user; it is
        // dismissed in onPendingResume or onDestroyView.
        progressDialog = RegistrationDialogs.createProgressDialog(StringResources.text_activate_insurance_header, StringResources.msg_dlg_activating_insurance);
        progressDialog.setCancelable(false);
        progressDialog.setDismissListener(new NoOpCallback(this));
        progressDialog.setCancelListener(new ActivityFinishListener2(this));
        openScreen(progressDialog, "dialog");

        EventSource evt = ApplicationManager.getInstance().getBuildInfo();
        if (evt != null) {
            // The title bar is shown unless the premium has lapsed; when there is no build info,
            // the title bar is left as it is.
            setTitleBarVisible(evt.hasPremiumLapsed() ? false : true);
        }

        return ret;
    }

    /**
     * Nothing to do here, because the progress dialog is already opened in onCreateView.
     */
    @Override
    public void onAsyncTaskStarted(TaskResult taskResult) {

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
        // The flag is cleared before the replay, so a later resume does not handle the same result
        // again.
        if (pendingCallback) {
            pendingCallback = false;
            onPendingResume();
        }
    }

    @Override
    protected void onPendingResume() {

        // The dialog is released only when it is added but not showing; setting the field to null
        // makes later calls skip it.
        if (progressDialog != null && !progressDialog.isShowing() && progressDialog.isAdded()) {
            progressDialog.dismissSafely();
            progressDialog = null;
        }

        LicenseInfo2 licenseInfo = LicenseInfo2.getInstance();

        // Results are acted on only in full mode; otherwise the call leaves the screen as it is.
        if(licenseInfo.isFullMode()) {

            if (pendingResult != null) {

                // check for registration error object pushed by background task.
                RegistrationError error1 = LicenseManager.getInstance().getRegistrationError();
                RegistrationError error2 = (RegistrationError) pendingResult.getResult();
                if (pendingResult.isSuccess()) {

                    // Success clears the expired flag, releases the license info, starts the
                    // one-time notification task and shows the success dialog.
                    openRegistrationHome();
                } else if (error2 != null && error2.type == 5) {
                    RegistrationDialogs.showErrorDialog(getActivity(), 300, -1);
                } else if (error2 != null && error2.type == 6) {
                    RegistrationDialogs.showErrorDialog(getActivity(), 400, -1);
                } else {
                    // Order of messages: first the result's own description, then the error held
                    // by LicenseManager, then the generic failure string.
                    String error2Desc = error2 != null ? error2.getDescription() : null;
                    if (error2Desc != null && error2Desc.length() > 0) {
                        RegistrationDialogs.showErrorMessage(getActivity(), -1, error2.getDescription());
                    } else if (error1 != null && error1.getDescription().length() > 0) {
                        RegistrationDialogs.showErrorMessage(getActivity(), -1, error1.getDescription());
                    } else {
                        RegistrationDialogs.showErrorMessage(getActivity(), -1, getString(StringResources.insurance_activation_failed));
                    }
                }
            } else {
                // check for registration error object pushed by background task.
                RegistrationError error1 = LicenseManager.getInstance().getRegistrationError();
                RegistrationError error2 = LicenseManager.getInstance().getRegistrationError();
                // Without a task result, only the error held by LicenseManager is used; when it is
                // null, no dialog is shown at all.
                if (error1 != null) {
                    String error1Desc = error1.getDescription();
                    if (error1Desc != null && error1Desc.length() > 0) {
                        RegistrationDialogs.showErrorMessage(getActivity(), -1, error1.getDescription());
                    } else if (error2 != null && error2.getDescription().length() > 0) {
                        RegistrationDialogs.showErrorMessage(getActivity(), -1, error2.getDescription());
                    } else {
                        RegistrationDialogs.showErrorMessage(getActivity(), -1, getString(StringResources.insurance_activation_failed));
                    }
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each dialog is dismissed only while the activity is still around, and each field is set
        // to null after dismissal.
        if (!isActivityGone() && progressDialog != null && !progressDialog.isShowing() && progressDialog.isAdded()) {
            progressDialog.dismissSafely();
            progressDialog = null;
        }
        if (!isActivityGone() && successDialog != null && !successDialog.isShowing() && successDialog.isAdded()) {
            successDialog.dismissSafely();
            successDialog = null;
        }
        // Detaches from the task when the view goes; the field keeps its value, so a later onStart
        // does not start a new request.
        if (registerTask != null) {
            registerTask.detach();
        }
    }

    /**
     * Specifies a name for this screen, for use in analytics reporting.
     */
    @Override
    public String getAnalyticsName() {
        return "Registration:InsuranceActivation";
    }

    // If activity is not resumed, then handle error when we receive activity resumed event.
    @Override
    public void onActionSelected(final TaskResult pendingResult) {
        // Stored before the paused check, so a deferred replay from onResume sees the same result.
        this.pendingResult = pendingResult;
        if (paused) {
            pendingCallback = true;
        } else {
            onPendingResume();
        }

    }

    /**
     * The OK button is handled by SuccessDialogListener, and tapping outside the dialog does not
     * close it; the purchase is tracked once the dialog is opened.
     */
    private void showSuccessDialog() {

        successDialog = RegistrationDialogs.createRestoreDialog(StringResources.text_activate_insurance_header, StringResources.text_insurance_activation_successful);
        successDialog.setPositiveButton(StringResources.btn_ok, new SuccessDialogListener());
        successDialog.setCanceledOnTouchOutside(false);
        openScreen(successDialog, "dialog");
        AppsFlyerTracker.trackInsurancePurchase();
    }

    private void openRegistrationHome() {
        // app is no longer expired
        SecurePrefs.putBoolean2(ApplicationManager.getAppContext(), "Mobsec", "PREF_APPLICATION_EXPIRED", false);

        LicenseInfo2.getInstance().release();
        NotifyOneTimeServicesTask ntask = new NotifyOneTimeServicesTask(InsuranceActivationFragment.this);
        // The notification task runs on its own thread so the success dialog is not held up by it.
        Thread smsProcess = new Thread(ntask);
        smsProcess.start();
        showSuccessDialog();
    }

}
