/*
 * Runs one device registration at a time. Callers store a key, a mobile number and an activation
 * method with setActivationParams, then call startFreshActivation or startWithoutVerification.
 * Both mark the state pending, build a RegisterInfo from the LicenseInfo2 singleton and hand it to
 * an ActivationTask that reports back to this object. onActionSelected turns the outcome into a
 * StatusCodes object posted through notifyEvent(12, status, 78), and some failures also record a
 * pending retry action. reportVerification posts a separate result only while the state is still
 * pending, and clearPending closes that window.
 */
package com.bratavio.platform.license.backend;

import android.content.Context;

import com.bratavio.java.license.model.RegistrationError;
import com.bratavio.lib.version.DateTimeUtils;
import com.bratavio.lib.common.text.StringUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.network.NetworkUtils;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.FeatureFlags;
import com.bratavio.platform.alerts.PushUtils;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.country.CountryLookup;
import com.bratavio.platform.license.LicenseInfo2;
import com.bratavio.platform.license.StringResources;
import com.bratavio.platform.license.ui.activation.LicenseCardManager;
import com.bratavio.platform.utils.AirplaneModeDetector;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.ResultListener;
import com.bratavio.platform.utils.TaskResult;
import com.bratavio.registerapi.RegisterInfo;

import java.util.GregorianCalendar;

/**
 * Implements ResultListener because each ActivationTask is built with this instance, so task
 * completion arrives in onActionSelected here.
 */
public class RegistrationManager implements ResultListener {

    /**
     * Holds the single instance, built on the first getInstance call because the constructor is
     * private.
     */
    private static RegistrationManager instance = null;
    private String activationKey;
    /**
     * Set only by setActivationParams. Value 1 sends no push identifier and marks the license
     * registered on success. Value 2 enables the checks in startFreshActivation and is reported as
     * Internet in analytics.
     */
    private int activationMethod;
    /**
     * Holds the mobile number passed to setActivationParams.
     */
    private String statusMessage;
    private final String whitespaceChars = " \t\n\r\f";
    public int STATE_NONE = 0;
    public int STATE_DONE = 1;
    public int STATE_PENDING = 2;
    /**
     * These are instance fields, not constants. state is NONE after construction, PENDING once
     * beginActivation runs and DONE after clearPending.
     */
    public int state = STATE_NONE;
    private StringBuffer messageBuffer = null;
    private boolean mobileNumberChanged = false;
    private Context context;

    private RegistrationManager() {
        // Set the application context.
        context = ApplicationManager.getInstance().getContext();
        state = STATE_NONE;
        // Computed once, as the negation of isAnyPhoneTypeNone. In startFreshActivation a true
        // value is enough to take the plain activation branch.
        mobileNumberChanged = !TelephonyInfo.getInstance2(ApplicationManager.getAppContext()).isAnyPhoneTypeNone();
    }

    public static RegistrationManager getInstance() {

        if (RegistrationManager.instance == null) {
            RegistrationManager.instance = new RegistrationManager();
        }
        return RegistrationManager.instance;
    }

    /**
     * This method starts the registration process without SMS verification.
     */
    public void startWithoutVerification() {
        LogHelper.log("REGISTRATION", 5, "Starting without verification..");
        // Do activation.
        beginActivation();

    }

    /**
     * Starts fresh registration.
     */
    public void startFreshActivation() {
        LogHelper.log("REGISTRATION", 5, "Starting fresh activation...");
        // The SIM, airplane-mode and stored-preference checks run only for method 2; every other
        // method goes straight to beginActivation.
        if (activationMethod == 2) {
            boolean isAirPlain = AirplaneModeDetector.isAirplaneModeOn();
            // A stored status of exactly 3 counts as a successful earlier verification; -1 is the
            // default when the preference is absent.
            boolean wasVerificationSuccessful = (SecurePrefs.getInt2(ApplicationManager.getAppContext(), "Mobsec", "PREF_MOB_VER_STATUS", -1) == 3);
            // Reads whether the verification-message flag was stored, defaulting to false.
            boolean isMobileNumberChanged = SecurePrefs.getBoolean2(ApplicationManager.getAppContext(), "Mobsec", "PREF_MOB_VER_MSG_SENT", false);
            if (isMobileNumberChanged) {

                LogHelper.log("REGISTRATION", 5, "verification message is sent, mobileNumberCHanged : " + LicenseInfo2.getInstance().hasDeviceKeyChanged());
                // When the flag is set but hasDeviceKeyChanged is true, the flag is dropped for
                // this decision.
                if (LicenseInfo2.getInstance().hasDeviceKeyChanged())
                    isMobileNumberChanged = false;

                // The stored status is reset to 0 whenever the flag was set, so a later call no
                // longer sees 3 here.
                SecurePrefs.putInt2(ApplicationManager.getAppContext(), "Mobsec", "PREF_MOB_VER_STATUS", 0);
            }
            TelephonyInfo teleInfo = TelephonyInfo.getInstance2(ApplicationManager.getAppContext());
            LogHelper.log("REGISTRATION", 5, mobileNumberChanged + " : " + teleInfo.hasImsi() + " : " + isAirPlain + " : " + wasVerificationSuccessful + " : " + isMobileNumberChanged);

            // Both branches end in beginActivation. The condition only decides whether the
            // message-service log line is written first.
            if (mobileNumberChanged || !teleInfo.hasImsi() || isAirPlain || wasVerificationSuccessful || isMobileNumberChanged) {
                // Do plain activation.
                beginActivation();
            } else {
                LogHelper.log("REGISTRATION", 5, "Start Sending Message Service");
                beginActivation();
            }
        } else {
            beginActivation();
        }

    }

    /**
     * Stores the parameters used by the next activation.
     *
     * @param productKey     product key
     * @param mobileNum      mobile number
     * @param activationType method of activation
     */
    public void setActivationParams(String productKey, String mobileNum, int activationType) {
        activationKey = productKey;
        statusMessage = mobileNum;
        activationMethod = activationType;
    }

    /**
     * Internal helper method to set state and start the activation process.
     */
    private void beginActivation() {
        // Set the state.
        state = STATE_PENDING;
        // Perform the activation.
        performActivation(activationMethod);
    }

    /**
     * Registers the device with the registration server.<br/>
     * Performs activation in a background task.
     *
     * @param activationMethod method of activation
     */
    private void performActivation(int activationMethod) {
        LogHelper.log("ACTIVATION", 1, "Activating...");
        ActivationTask activation = new ActivationTask(this);
        LicenseInfo2 info = LicenseInfo2.getInstance();
        // The default state code is stored first because createRegisterInfo reads it back from the
        // same LicenseInfo2 object.
        info.setStateCode(FeatureFlags.getDefaultStateCode());
        RegisterInfo rinfo = LicenseManager.getInstance().createRegisterInfo(info.getStateCode());
        rinfo.strUID = info.getServerUrl();
        rinfo.strProductKey = info.getEmail();
        rinfo.iActivationMethod = activationMethod;
        rinfo.strMobileNumber = info.getDeviceKey();
        // A blank phone number makes resolveCountryCode look up a code from the SIM's two-letter
        // ISO country.
        rinfo.strCountryCode = resolveCountryCode(info.getPhoneNumber());
        // The isNotificationsEnabled flag decides whether blank values fall back to the stored
        // account name or become empty strings.
        rinfo.strEmailID = resolveEmail(info.getAccountName(), info.isNotificationsEnabled());
        rinfo.strUserName = resolveUserName(info.getUserName(), info.isNotificationsEnabled());
        rinfo.iCreateAccount = 0;//No need to create account
        rinfo.userConsent = info.getConsentState();
        rinfo.masterKey = info.getEmail();

        // Method 1 sends a null push identifier; every other method sends the RDM identifier from
        // PushUtils.
        if(activationMethod == 1) {
            rinfo.strGCMRegistrationId = null;
        } else {
            rinfo.strGCMRegistrationId = PushUtils.getRdmIdentifier();
        }

        // The extra fields are filled only when FeatureFlags.isDisabledByDefault is true and
        // info.active is false; otherwise they stay as createRegisterInfo left them.
        if(FeatureFlags.isDisabledByDefault() && !info.active) {
            // A blank deviceModel is replaced by the text "0000".
            rinfo.storeId = StringUtils.isBlank(info.deviceModel) ? "0000" : info.deviceModel;
            // One is added to the index from indexOfState, so an index of 4 is sent as 5.
            int stateIndex = LicenseCardManager.indexOfState(info.pendingEmail) + 1;

            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTimeInMillis(info.lastSyncTime);
            // Both timestamps are epoch milliseconds turned into dates and formatted with the same
            // pattern resource.
            String invListDate = DateTimeUtils.formatDate(calendar.getTime(), ResourceUtils.getString(StringResources.phone_hint_ins_inv_date_2));

            GregorianCalendar birthdayCalendar = new GregorianCalendar();
            birthdayCalendar.setTimeInMillis(info.lastOnlineTime);
            String dob = DateTimeUtils.formatDate(birthdayCalendar.getTime(), ResourceUtils.getString(StringResources.phone_hint_ins_inv_date_2));

            rinfo.invDate = invListDate;
            rinfo.invNumber = info.expiry;
            rinfo.fatherName = info.simSerial;
            rinfo.rate = info.imsi;
            rinfo.netSale = info.deviceId;
            rinfo.otherDet = info.brandName;
            rinfo.taxAmt = info.carrierName;
            rinfo.strMake = info.language;
            rinfo.strModel = info.countryCode;
            rinfo.birthDate = dob;
            rinfo.iIsMobOrTab = info.versionCode;
            rinfo.insuranceState = stateIndex;
            rinfo.insImei = info.region;
            // The promoter id is always the resource prefix followed by the token, or by "0000"
            // when the token is blank.
            rinfo.promoterId = StringUtils.isBlank(info.deviceToken) ? ResourceUtils.getString(StringResources.phone_lbl_reg_ins_promoter_prefix) + "0000" :
              ResourceUtils.getString(StringResources.phone_lbl_reg_ins_promoter_prefix) + info.deviceToken;

            int cityIndex = LicenseCardManager.indexOfCity(info.pendingEmail, info.pushToken);
            // An index of 0 or less sends the raw pushToken text. A positive index is sent one
            // higher as text, so 3 becomes "4".
            rinfo.insuranceCity = cityIndex <= 0 ? info.pushToken : "" + (cityIndex + 1);
        }
        // Start the activation.
        activation.execute(rinfo);
        // The event fires right after the task is started, before its outcome is known.
        GoogleAnalyticsTracker.getInstance().sendEvent("Registration", "Functionality", context.getString(StringResources.phone_ga_reg_verify_activation), null);
    }

    /**
     * Returns the countryCode
     *
     * @param countryCode current countrycode
     * @return country code
     */
    private String resolveCountryCode(String countryCode) {
        // A non-blank input is returned unchanged.
        return StringUtils.isBlank(countryCode) ? CountryLookup.getCodeByIso(TelephonyInfo.getInstance2(ApplicationManager.getAppContext()).getIso2()) : countryCode;
    }

    /**
     * Returns the username.
     *
     * @param pendinguserName  pending username
     * @param isNotifyDisabled whether to fall back to the stored account name
     * @return the user name
     */
    private String resolveUserName(String pendinguserName, boolean isNotifyDisabled) {
        if (StringUtils.isBlank(pendinguserName)) {
            // Splitting at "@" keeps the part before the first @. An empty stored email splits to
            // one empty element, so the result is "" rather than an exception.
            pendinguserName = isNotifyDisabled ? getStoredEmail().split("@")[0] : "";
        }
        return pendinguserName;
    }

    /**
     * Returns the email.
     *
     * @param pendingEmailId   pending email id
     * @param isNotifyDisabled whether to fall back to the stored account name
     * @return the email id
     */
    private String resolveEmail(String pendingEmailId, boolean isNotifyDisabled) {
        if (StringUtils.isBlank(pendingEmailId)) {
            pendingEmailId = isNotifyDisabled ? getStoredEmail() : "";
        }
        return pendingEmailId;
    }

    /**
     * Returns the StoredEmail
     *
     * @return the stored email
     */
    private String getStoredEmail() {
        String accountName = LicenseCardManager.getGoogleAccountName();
        // Blank account names become "", so both resolvers always receive a non-null string.
        return StringUtils.isBlank(accountName) ? "" : accountName;
    }

    @Override
    public void onActionSelected(TaskResult result) {
        LogHelper.log("ACTIVATION", 1, "onAsyncTaskCompleted...");
        // On success the label depends on the error LicenseManager recorded. Type 4 clears the
        // label, type 1 uses the error description, and any other case leaves the label as
        // StatusCodes set it.
        if (result.isSuccess()) {
            RegistrationError error = LicenseManager.getInstance().getRegistrationError();
            StatusCodes status = new StatusCodes(this);
            status.count = 2;
            status.flag = true;
            status.code = 0;
            // Only method 1 marks the license registered and reports code 1; other methods report
            // code 0.
            if (activationMethod == 1) {
                LicenseInfo2.getInstance().setRegistered(true);
                status.code = 1;
            }
            if (error != null && error.type == 4) {
                status.label = null;
            } else if (error != null && error.type == 1) {
                status.label = error.getDescription();
            }
            LogHelper.log("ACTIVATION", 1, "onAsyncTaskCompleted..CALL1.");
            ApplicationManager.getInstance().notifyEvent(12, status, 78);
        } else {
            Object resultObj = result.getResult();
            RegistrationError error;
            // A result that is not a RegistrationError is handled like a failure with no details:
            // the label falls back to the generic message.
            if (resultObj instanceof RegistrationError) {
                error = (RegistrationError) resultObj;
            } else {
                error = null;
            }
            StatusCodes status = new StatusCodes(this);
            status.count = 2;
            status.flag = false;
            if (error != null) {
                // The server status code is used first, but error types 1, 5 and 6 replace it with
                // the type itself and supply their own description.
                status.code = error.getStatusCode();
            }
            // 1 when the error carries its own description
            int hasErrorDescription;
            if (error != null && (error.type == 1 || error.type == 6 || error.type == 5)) {
                status.label = error.getDescription();
                status.code = error.type;
                hasErrorDescription = 1;
            } else {
                status.label = context.getString(StringResources.phone_msg_lic_failure_activation);
                hasErrorDescription = 0;
            }
            LogHelper.log("ACTIVATION", 1, "onAsyncTaskCompleted..CALL2.");
            // notifyEvent is called on every failure. The fallback runs only when it returns
            // something other than 1 and the generic message was used.
            if (ApplicationManager.getInstance().notifyEvent(12, status, 78) != 1 && hasErrorDescription == 0) {
                LogHelper.log("REGISTRATION", 1, "RegistrationProcessListener : set failed reason ");
                LicenseInfo2 info = LicenseInfo2.getInstance();
                // When online, a notification with id 14013 is shown and a plain retry is
                // recorded. When offline, only an automatic retry is recorded.
                if (NetworkUtils.isConnected(ApplicationManager.getAppContext())) {
                    ApplicationManager.getInstance().getContext().getString(StringResources.phone_notify_msg_registration_failed);
                    LicenseCardManager.displayNotification(14013, StringResources.app_name, StringResources.phone_notify_msg_registration_failed, null, LicenseCardManager.getLaunchPendingIntent());
                    info.setPendingAction(info.PENDING_ACTION_REGISTER);
                } else {
                    info.setPendingAction(info.PENDING_ACTION_AUTO_REGISTER);
                }
            }
            // Any method other than 2 is labelled SMS in the failure event.
            final String activationMode = activationMethod == 2 ? "Internet" : "SMS";
            GoogleAnalyticsTracker.getInstance().sendEvent("Registration", "Functionality", activationMode + " " + context.getString(StringResources.phone_ga_reg_verify_activation_fail) + ":" + status.label, null);
        }
    }

    @Override
    public void onAsyncTaskStarted(TaskResult result) {
        // No implementation.
    }

    public boolean isPending() {
        // True from beginActivation until clearPending is called.
        return (state == STATE_PENDING);
    }

    public void clearPending() {
        // Mark complete.
        state = STATE_DONE;
    }

    /**
     * Does nothing unless an activation is pending. A pending report posts code 2 with the
     * caller's success flag and message, and leaves state unchanged.
     */
    public void reportVerification(boolean success, String message) {
        // If a process is pending.
        if (state == STATE_PENDING) {
            // Report using notify event.
            StatusCodes status = new StatusCodes(this);
            status.count = 2;
            status.flag = success;
            status.label = message;
            status.code = 2;
            ApplicationManager.getInstance().notifyEvent(12, status, 78);
        }
    }

}
