package com.bratavio.platform.license.backend;

import com.bratavio.java.StateUpdater;
import com.bratavio.java.event.EventSource;
import com.bratavio.java.license.LicenseManager2;
import com.bratavio.java.reminder.LicenseReminder;
import com.bratavio.java.reminder.PremiumStateUpdater;
import com.bratavio.java.license.model.LicenseState;
import com.bratavio.java.license.model.RegistrationError;
import com.bratavio.lib.storage.StorageUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.network.CommunicationManager;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.license.LicenseInfo;
import com.bratavio.platform.license.LicenseInfo2;
import com.bratavio.platform.utils.ServerUrls;
import com.bratavio.registerapi.InfoRI;
import com.bratavio.registerapi.RegisterInfo;
import com.bratavio.registerapi.RegisterStatus;
import com.bratavio.registerapi.RegistrationRequest;
import com.bratavio.registerapi.RegistrationResponse;
import com.bratavio.info.PremiumOption;
import com.bratavio.info.PurchaseInfo;
import com.bratavio.lib.file.StorageFile;

import java.util.Arrays;
import java.util.List;

/**
 * Client side of the registration server. Each server call builds its encrypted request with
 * RegistrationRequest over the local register, posts it with CommunicationManager.postToServer,
 * and hands the reply to RegistrationResponse, which writes the register. The outcome of the last
 * call (status code and text, RegisterStatusCode values) is kept as the registration error. After
 * every call the licence state bits of StateUpdater are recomputed from the register.
 */
public class LicenseManager {

    /** RegisterStatusCode.REGISTRATION_STATUS_INVALID_RESPONSE_FROM_SERVER: no usable reply. */
    private static final int STATUS_NO_SERVER_RESPONSE = 16;

    /**
     * Error types as the callers read them: 1 = the server answered (its description is shown),
     * 3 = failed on the device before sending, 5 = no reply (a later network change may retry).
     */
    private static final int ERROR_SERVER = 1;
    private static final int ERROR_LOCAL = 3;
    private static final int ERROR_NETWORK = 5;

    private static LicenseManager instance;
    /** The licence state as the last refreshState found it (posted with event 65 when it changes). */
    private LicenseInfo lastState;

    private RegistrationError registrationError;

    public static synchronized LicenseManager getInstance() {
        if (instance == null) {
            instance = new LicenseManager();
        }
        return instance;
    }

    private LicenseManager() {
    }

    /** The register directory that LicenseStatusChecker reads through InfoRI. */
    private static String getRegisterPath() {
        return StorageFile.combineDirPath(StorageUtils.getInternalRootPath(ApplicationManager.getAppContext()),
                "register");
    }

    /** Registration data from the device, for a request of the given registration type. */
    public RegisterInfo createRegisterInfo(int registrationType) {
        return RegisterInfoFactory.buildRegisterInfo(false, registrationType);
    }

    /** Registration data as stored after the last registration, for the given registration type. */
    public RegisterInfo getRegisterInfo(int registrationType) {
        return RegisterInfoFactory.buildRegisterInfo(true, registrationType);
    }

    /** Outcome of the last server call; null before the first. */
    public synchronized RegistrationError getRegistrationError() {
        return registrationError;
    }

    /** Status code of the last server call (RegisterStatusCode), 0 before the first. */
    public synchronized int getStatusCode() {
        return registrationError == null ? 0 : registrationError.getStatusCode();
    }

    /** Text of the last server call's outcome, null before the first. */
    public synchronized String getStatusMessage() {
        return registrationError == null ? null : registrationError.getDescription();
    }

    /** Builds one encrypted request from the register; null with the cause in status. */
    private interface RequestBuilder {
        String build(RegistrationRequest request, RegisterStatus status);
    }

    /** Reads one server reply into the register; the outcome goes to status. */
    private interface ReplyReader<T> {
        T read(RegistrationResponse response, String reply, RegisterStatus status);
    }

    /**
     * One round trip: request from the register, post to url, reply into the register. Returns
     * what the reader returns, or null when no request could be built or no reply came. The
     * outcome becomes the registration error.
     */
    private <T> T exchange(RegisterInfo registerInfo, String url, RequestBuilder builder,
            ReplyReader<T> reader) {
        RegistrationError status = new RegistrationError();
        status.type = ERROR_LOCAL;
        T result = null;
        RegistrationRequest request = new RegistrationRequest();
        if (request.SetPath(getRegisterPath(), status)) {
            request.setRegisterInfo(registerInfo);
            String data = builder.build(request, status);
            if (data != null) {
                String reply = post(url, data, status);
                if (reply == null) {
                    status.type = ERROR_NETWORK;
                } else {
                    status.type = ERROR_SERVER;
                    RegistrationResponse response = new RegistrationResponse();
                    if (response.SetPath(getRegisterPath(), status)) {
                        result = reader.read(response, reply, status);
                    }
                }
            }
        }
        setRegistrationError(status);
        return result;
    }

    private static boolean isTrue(Boolean result) {
        return result != null && result.booleanValue();
    }

    /**
     * Sends the registration of this device with the given data: activation, or by its
     * registration type a key renewal (2), a restore (120), premium with a key (128) or an
     * insurance activation (127). True only when the server accepted it and the register was
     * written.
     */
    public boolean register(RegisterInfo registerInfo) {
        boolean registered;
        // The flows all register through here; the registration type picks the server call.
        switch (registerInfo.iRegistrationType) {
            case 2: // renewal with a renewal key (RenewalKeyActivationFragment)
                registered = isTrue(exchange(registerInfo, ServerUrls.getRenewalUrl(),
                        (request, status) -> request.getRenewalData(status),
                        (response, reply, status) -> response.renew(reply, status)));
                break;
            case 120: // licence restore after a reinstall (RestoreStartScreen)
                registered = isTrue(exchange(registerInfo, ServerUrls.getPremiumRestoreUrl(),
                        (request, status) -> request.getPremiumRestoreRequest(registerInfo, status),
                        (response, reply, status) -> response.restorePremium(reply, status,
                                registerInfo.strRestoreKey)));
                break;
            case 128: // premium with a product key (ProductKeyScreen -> PurchasePremiumFragment)
                registered = isTrue(exchange(registerInfo, ServerUrls.getPremiumWithKeyUrl(),
                        (request, status) -> request.getPrePurchaseKeyRequest(registerInfo, status),
                        (response, reply, status) -> response.purchasePremium(reply, status)));
                break;
            case 127: // device insurance activation (InsuranceActivationFragment)
                registered = isTrue(exchange(registerInfo, ServerUrls.getActivateInsuranceUrl(),
                        (request, status) -> request.getActivateInsuranceRequest(registerInfo, status),
                        (response, reply, status) -> response.activateInsurance(reply, status)));
                break;
            default: // activation
                registered = isTrue(exchange(registerInfo, ServerUrls.getActivateUrl(),
                        (request, status) -> request.getRegistrationData(status),
                        (response, reply, status) -> response.activate(reply, status)));
                if (registered) {
                    RegisterInfoFactory.saveRegisterInfo(registerInfo);
                }
                break;
        }
        refreshState();
        return registered;
    }

    /**
     * Registration without a connection to the server: nothing can be sent, so it fails with
     * status 0 and the register is left as it is.
     */
    public boolean registerOffline() {
        RegistrationError status = new RegistrationError();
        status.type = ERROR_NETWORK;
        status.iStatusCode = 0;
        status.strDescription = "No network connection.";
        setRegistrationError(status);
        refreshState();
        return false;
    }

    /**
     * Asks the server for the current licence (after renewal, purchase or cancellation) with the
     * stored registration data of the given type and writes it to the register.
     */
    public boolean refreshLicense(int registrationType) {
        return updateLicense(getRegisterInfo(registrationType));
    }

    private boolean updateLicense(RegisterInfo registerInfo) {
        boolean updated = isTrue(exchange(registerInfo, ServerUrls.getLicenseUpdateUrl(),
                (request, status) -> request.getUpdateLicenseData(registerInfo, status),
                (response, reply, status) -> response.updateLicense(reply, status)));
        refreshState();
        return updated;
    }

    /** Sends a premium purchase (token, order, option in registerInfo) to the server. */
    public boolean purchasePremium(RegisterInfo registerInfo) {
        boolean purchased = isTrue(exchange(registerInfo, ServerUrls.getPremiumPurchaseUrl(),
                (request, status) -> request.getPremiumPurchaseRequest(registerInfo, status),
                (response, reply, status) -> response.purchasePremium(reply, status)));
        refreshState();
        return purchased;
    }

    /** Tells the server that the purchase in registerInfo was cancelled. */
    public boolean cancelPurchase(RegisterInfo registerInfo) {
        return isTrue(exchange(registerInfo, ServerUrls.getCancelPurchaseUrl(),
                (request, status) -> request.getCancelPurchaseRequest(registerInfo, status),
                (response, reply, status) -> response.cancelPurchase(reply, status)));
    }

    /** Purchases the server holds for this registration (null on failure). */
    public PurchaseInfo[] getAllPurchases(RegisterInfo registerInfo) {
        return exchange(registerInfo, ServerUrls.getAllPurchasesUrl(),
                (request, status) -> request.getAllPurchaseRequest(registerInfo, status),
                (response, reply, status) -> response.getAllPurchases(reply, status));
    }

    /** Premium options the server offers (null when none or on failure). */
    public List<PremiumOption> getPurchaseOptions(RegisterInfo registerInfo) {
        PremiumOption[] options = exchange(registerInfo, ServerUrls.getPremiumOptionsUrl(),
                (request, status) -> request.getPremiumOptionsRequest(registerInfo, status),
                (response, reply, status) -> response.getPurchaseOptions(reply, status));
        return options == null ? null : Arrays.asList(options);
    }

    /** Renewal options of a Play Store licence (null when none or on failure). */
    public List<PremiumOption> getMarketRenewalOptions(RegisterInfo registerInfo) {
        PremiumOption[] options = exchange(registerInfo, ServerUrls.getMarketRenewalUrl(),
                (request, status) -> request.getMarketRenewalOptionsRequest(registerInfo, status),
                (response, reply, status) -> response.getMarketRenewalOptions(reply, status));
        return options == null ? null : Arrays.asList(options);
    }

    /** E-mail id the server holds for this registration, null if none. */
    public String fetchRegisteredEmailId(RegisterInfo registerInfo) {
        return exchange(registerInfo, ServerUrls.getUserDetailsEmailUrl(),
                (request, status) -> request.getRegisteredEmailIdRequest(registerInfo, status),
                (response, reply, status) -> response.getRegisteredEmailId(reply, status));
    }

    /** Sends the device's mobile number to the server; true when the server stored it. */
    public boolean updateMobileNumber(String countryCode, String mobileNumber) {
        RegisterInfo registerInfo = getRegisterInfo(0);
        registerInfo.strCountryCode = countryCode;
        registerInfo.strMobileNumber = mobileNumber;
        return isTrue(exchange(registerInfo, ServerUrls.getUserDetailsUrl(),
                (request, status) -> request.getMobileNumberUpdateRequest(registerInfo, status),
                (response, reply, status) -> response.setMobileNumber(reply, status)));
    }

    /** Sends the device's push id to the server; true when the server stored it (status 28). */
    public boolean updateGcmId(String gcmId) {
        RegisterInfo registerInfo = getRegisterInfo(0);
        registerInfo.strGCMRegistrationId = gcmId;
        return isTrue(exchange(registerInfo, ServerUrls.getUserDetailsUrl(),
                (request, status) -> request.getGcmIdUpdateRequest(registerInfo, status),
                (response, reply, status) -> response.setGcmId(reply, status)));
    }

    /** Sends the app's build version to the server; true when the server stored it. */
    public boolean updateBuildVersion(String buildVersion) {
        RegisterInfo registerInfo = getRegisterInfo(0);
        registerInfo.strBuildVersion = buildVersion;
        return isTrue(exchange(registerInfo, ServerUrls.getUserDetailsUrl(),
                (request, status) -> request.getBuildVersionUpdateRequest(registerInfo, status),
                (response, reply, status) -> response.setBuildVersion(reply, status)));
    }

    /** Sends the OS version to the server; true when the server stored it. */
    public boolean updateOsVersion(String osVersion) {
        RegisterInfo registerInfo = getRegisterInfo(0);
        registerInfo.strOSVersion = osVersion;
        return isTrue(exchange(registerInfo, ServerUrls.getUserDetailsUrl(),
                (request, status) -> request.getOsVersionUpdateRequest(registerInfo, status),
                (response, reply, status) -> response.setOsVersion(reply, status)));
    }

    /** Sends the date of the installed virus database; true when the server stored it. */
    public boolean updateVirusDbDate(String date) {
        RegisterInfo registerInfo = getRegisterInfo(0);
        registerInfo.virusDbDate = date;
        return isTrue(exchange(registerInfo, ServerUrls.getUserDetailsUrl(),
                (request, status) -> request.getVirusDbUpdateRequest(registerInfo, status),
                (response, reply, status) -> response.validateVirusDbDateUpdate(reply, status)));
    }

    /** Sends the device location (city, state, country) with the Play and consent flags. */
    public boolean sendLocation(String city, String state, String country, int googlePlayEnabled,
            int userConsent) {
        RegisterInfo registerInfo = getRegisterInfo(0);
        registerInfo.city = city;
        registerInfo.state = state;
        registerInfo.country = country;
        registerInfo.iGooglePlayEnabled = googlePlayEnabled;
        registerInfo.userConsent = userConsent;
        return isTrue(exchange(registerInfo, ServerUrls.getUserDetailsUrl(),
                (request, status) -> request.getLocationRequest(registerInfo, status),
                (response, reply, status) -> response.setLocation(reply, status)));
    }

    /**
     * Licence check of the Play Store flow: asks the server about the Play token in registerInfo
     * (strUID). The user details the server holds come back as a LicenseState (null on failure or
     * refusal); the registration itself follows in ActivationFragment.
     */
    public LicenseState registerLicense(RegisterInfo registerInfo) {
        return toLicenseState(exchange(registerInfo, ServerUrls.getCheckUidUrl(),
                (request, status) -> request.getMarketCheckRequest(registerInfo, status),
                (response, reply, status) -> response.getUserDetails(reply, status)));
    }

    /**
     * Free-trial check (FreeTrialFragment): was this device registered before? The user details the
     * server holds, or null when it refused or did not answer.
     */
    public LicenseState fetchLicense(RegisterInfo registerInfo) {
        return toLicenseState(exchange(registerInfo, ServerUrls.getCheckFdnUrl(),
                (request, status) -> request.getFdnCheckRequest(registerInfo, status),
                (response, reply, status) -> response.getUserDetails(reply, status)));
    }

    /**
     * Product key check (SetProductKeyFragment): the server validates the key in registerInfo and
     * returns the user details registered with it; null when refused or unanswered.
     */
    public LicenseState activateLicense(RegisterInfo registerInfo) {
        return toLicenseState(exchange(registerInfo, ServerUrls.getCheckPkUrl(),
                (request, status) -> request.getPKValidationRequest(registerInfo, status),
                (response, reply, status) -> response.getUserDetails(reply, status)));
    }

    /**
     * The server's user details as the activation screens read them: product key, user name,
     * mobile number, e-mail and country code; "in progress" when the server knows the user already
     * (the reactivation screens follow).
     */
    private static LicenseState toLicenseState(RegisterInfo details) {
        if (details == null) {
            return null;
        }
        LicenseState state = new LicenseState(details.strProductKey, details.strUserName,
                details.strMobileNumber, details.strEmailID, false, details.strCountryCode);
        state.setRegInProgress(details.bIsRegisteredUser);
        return state;
    }

    /** Registration type of the current flow (LicenseInfo2's state code). */
    private static int getCurrentRegistrationType() {
        return LicenseInfo2.getInstance().getStateCode();
    }

    /**
     * Asks the server for the licence of the current registration and writes it to the register;
     * true when the server answered with a licence.
     */
    public boolean refreshLicenseStatus() {
        return refreshLicense(getCurrentRegistrationType());
    }

    /** After an upgrade from an old build the licence is fetched again, so this build writes the register. */
    public void applyUpgrade() {
        refreshLicenseStatus();
    }

    /**
     * Sends the renewal of the stored registration again (a renewal left pending before a
     * restart). True when the server renewed the licence.
     */
    public boolean isRenewPending() {
        RegisterInfo registerInfo = getRegisterInfo(2);
        boolean renewed = isTrue(exchange(registerInfo, ServerUrls.getRenewalUrl(),
                (request, status) -> request.getRenewalData(status),
                (response, reply, status) -> response.renew(reply, status)));
        refreshState();
        return renewed;
    }

    /**
     * Sends a premium purchase left pending before a restart again, from the purchase that
     * PremiumPurchaseTask stored in LicenseManager2 (token, order id, option, date). True when the
     * server accepted it; false when nothing is stored.
     */
    public boolean isPremiumPurchasePending() {
        LicenseManager2 store = LicenseManager2.getInstance();
        if (store.getName() == null || store.getName().length() == 0) {
            return false;
        }
        RegisterInfo registerInfo = getRegisterInfo(118);
        registerInfo.iActivationMethod = 2;
        registerInfo.strPremiumToken = store.getName();
        registerInfo.strOrderId = store.getEmail();
        registerInfo.strPremiumOption = store.getPhone();
        registerInfo.strPremiumPurchaseDate = store.getCompany();
        return purchasePremium(registerInfo);
    }

    /**
     * Free extension after the promotion SMS: asks the server to extend the subscription by the
     * given offer and months. No checksum is computed on the device (none is known), so 0 is sent
     * and the server decides.
     */
    public boolean extendLicense(int offerId, int months) {
        boolean extended = isTrue(exchange(getRegisterInfo(0), ServerUrls.getUpdateOfferUrl(),
                (request, status) -> request.getExtendSubscriptionRequest(offerId, months, 0, status),
                (response, reply, status) -> response.extendSubscriptionPeriod(offerId, reply, status)));
        refreshState();
        return extended;
    }

    /**
     * A registration server answer that came by SMS (RegEventHandler): type 2 is a renewal, the
     * others an activation. The reply is read into the register like a network reply.
     */
    public boolean processSmsResponse(int registrationType, String reply) {
        RegistrationError status = new RegistrationError();
        status.type = ERROR_SERVER;
        boolean done = false;
        RegistrationResponse response = new RegistrationResponse();
        if (response.SetPath(getRegisterPath(), status)) {
            done = registrationType == 2 ? response.renew(reply, status) : response.activate(reply, status);
        }
        setRegistrationError(status);
        refreshState();
        return done;
    }

    /**
     * Invoice upload of the insurance flow (InvoiceCaptureFragment): the insurance details in
     * registerInfo go to the upload URL; true when the server accepted them.
     */
    public boolean register(RegisterInfo registerInfo, int uploadId) {
        return isTrue(exchange(registerInfo, ServerUrls.getUploadInvoiceUrl(),
                (request, status) -> request.getActivateInsuranceRequest(registerInfo, status),
                (response, reply, status) -> response.activateInsurance(reply, status)));
    }

    /**
     * True when productKey is a valid key of the given kind (1, 2, 4 or 5: the key variants the
     * register's key check knows) for this product copy.
     */
    public boolean isValidKeyType(String productKey, int keyType) {
        if (productKey == null) {
            return false;
        }
        InfoRI info = new InfoRI();
        if (!info.SetPath(getRegisterPath(), new RegistrationError())) {
            return false;
        }
        return info.isValidKeyType(productKey, keyType);
    }

    /** A product key is valid for the product mode when it is a valid key of that kind. */
    public boolean isValidProductKey(String productKey, int productMode) {
        return isValidKeyType(productKey, productMode);
    }

    /** A product key valid for the product (mode 1), as the licence helper checks it. */
    public boolean isKeyValid(String productKey) {
        return isValidProductKey(productKey, 1);
    }

    /** The kind of a product key (1, 2, 4 or 5), 0 when it is none of them. */
    public int getKeyType(String productKey) {
        int[] keyTypes = {1, 2, 4, 5};
        for (int keyType : keyTypes) {
            if (isValidKeyType(productKey, keyType)) {
                return keyType;
            }
        }
        return 0;
    }

    /** Renewal with a key applies to a copy that is activated. */
    public boolean isRenewalEnabled() {
        EventSource buildInfo = ApplicationManager.getInstance().getBuildInfo();
        return buildInfo != null && buildInfo.isActivatedOnServer();
    }

    /** Records whether the user accepted the licence agreement (state bit 16384). */
    public void setAgreementAccepted(boolean accepted) {
        LicenseManager2.getInstance().setLicenseAgreed(accepted);
        refreshState();
    }

    /**
     * Records the piracy verdict: pirated (state bit 256) and its reason (2 = the Play Store says
     * not purchased, which the reminder words as "not purchased"), then recomputes the state bits.
     */
    public void updateState(boolean pirated, int reason) {
        LicenseManager2 store = LicenseManager2.getInstance();
        store.setEnabled(pirated);
        store.setVersion(reason);
        refreshState();
    }

    /** True when the register holds an activation that is not expired and not pirated. */
    public boolean isLicenseActive() {
        EventSource buildInfo = ApplicationManager.getInstance().getBuildInfo();
        return buildInfo != null && buildInfo.isActivatedOnServer() && !buildInfo.isExpired()
                && !buildInfo.isEnabled();
    }

    /**
     * Recomputes the licence state bits from the register: 1 activated, 4 expired, 8 trial,
     * 128 unregistered, 256 pirated, 16384 agreement accepted.
     */
    public void refreshState() {
        EventSource buildInfo = ApplicationManager.getInstance().getBuildInfo();
        if (buildInfo == null) {
            return;
        }
        boolean activated = buildInfo.isActivatedOnServer();
        setStateBit(1L, activated);
        setStateBit(128L, !activated);
        setStateBit(4L, activated && buildInfo.isExpired());
        setStateBit(8L, buildInfo.isTrial());
        setStateBit(256L, buildInfo.isEnabled());
        setStateBit(16384L, LicenseManager2.getInstance().isLicenseAgreed());
        // Premium bits: 1 purchased, 1|2 purchased and over, 4 pirated.
        boolean premium = buildInfo.hasPremiumLapsed();
        setPremiumBit(1L, premium);
        setPremiumBit(2L, premium && buildInfo.isPremiumOrTrialOver());
        setPremiumBit(4L, buildInfo.isEnabled());
        // The licence notifications and cards follow the new state (LicenseReminder).
        LicenseReminder.getInstance().refreshState(false, this);
        // LICENSE_INFO_MODIFIED: a changed state goes to the licence listeners (6) with the old one.
        LicenseInfo before = lastState;
        lastState = new LicenseInfo(buildInfo);
        if (before != null && (before.isActivatedOnServer() != activated || before.isExpired() != buildInfo.isExpired()
                || before.isTrial() != buildInfo.isTrial() || before.isEnabled() != buildInfo.isEnabled()
                || before.hasPremiumLapsed() != premium || before.isPremiumOrTrialOver() != buildInfo.isPremiumOrTrialOver())) {
            ApplicationManager.getInstance().notifyEvent(6, before, 65);
        }
    }

    private static void setPremiumBit(long mask, boolean on) {
        if (on) {
            PremiumStateUpdater.setFlag(mask);
        } else {
            PremiumStateUpdater.clearFlag(mask);
        }
    }

    private static void setStateBit(long mask, boolean on) {
        if (on) {
            if (!StateUpdater.isFlagSet(mask)) {
                StateUpdater.setFlags(mask);
            }
        } else if (StateUpdater.isFlagSet(mask)) {
            StateUpdater.clearFlags(mask);
        }
    }

    private synchronized void setRegistrationError(RegistrationError status) {
        registrationError = new RegistrationError(status);
        registrationError.subCode = status.subCode;
    }

    /** Posts a request; no reply gives status 16 and null. */
    private static String post(String url, String data, RegisterStatus status) {
        String reply = CommunicationManager.postToServer(url, data);
        if (reply == null) {
            LogHelper.log("LICENSE_MANAGER", 5, "No reply from the registration server.");
            status.iStatusCode = STATUS_NO_SERVER_RESPONSE;
            status.strDescription = "No response from server.";
        }
        return reply;
    }
}
