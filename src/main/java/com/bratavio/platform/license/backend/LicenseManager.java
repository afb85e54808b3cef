package com.bratavio.platform.license.backend;

import com.bratavio.java.StateUpdater;
import com.bratavio.java.event.EventSource;
import com.bratavio.java.license.LicenseManager2;
import com.bratavio.java.license.model.RegistrationError;
import com.bratavio.lib.storage.StorageUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.network.CommunicationManager;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.utils.ServerUrls;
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
     * Sends the registration (activation) of this device with the given data. True only when the
     * server accepted it and the register was written.
     */
    public boolean register(RegisterInfo registerInfo) {
        boolean registered = isTrue(exchange(registerInfo, ServerUrls.getActivateUrl(),
                (request, status) -> request.getRegistrationData(status),
                (response, reply, status) -> response.activate(reply, status)));
        if (registered) {
            RegisterInfoFactory.saveRegisterInfo(registerInfo);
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
