/*
 * Keeps one process-wide record of registration and licensing state, such as device key, trial
 * timing, consent and contact details, and writes it through a UserRegistrationInfo store built
 * around this object. The constructor fills in defaults and only then builds the store and reads
 * from it. Most setters change one field and call persist, so the store sees each change at once.
 * release wipes part of the state, clears the store and drops the shared instance, so the next
 * getInstance call builds and reads a fresh one.
 */
package com.bratavio.platform.license;

import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.system.telephony.contact.IContact;
import com.bratavio.platform.ApplicationManager;

import java.util.ArrayList;
import java.util.Calendar;

public class LicenseInfo2
{

    /**
     * Every field gets its default before initStore runs last, so the store is created from a
     * fully set-up object; fields not set here, such as phoneNumber, email and deviceKey, start as
     * null.
     */
    private LicenseInfo2()
    {
        defaultValue = "";
        maxItems = 100;
        maxBatchSize = 200;
        fullMode = 2;
        deviceModel = "";
        lastSyncTime = 0L;
        expiry = "";
        lastOnlineTime = 0L;
        simSerial = "";
        imsi = "";
        carrierName = "";
        deviceId = "";
        brandName = "";
        pendingEmail = "";
        region = "";
        language = "";
        countryCode = "";
        versionCode = 1;
        debugMode = true;
        propsFileName = "UserInfo.properties";
        autoLogin = true;
        verified = true;
        registered = false;
        trialStartTime = 0L;
        registeredDeviceKey = null;
        sameTrialDay = false;
        trialCheckTime = 0L;
        notificationsEnabled = true;
        firstRunDone = false;
        pendingAction = -1;
        deviceKeyChanged = false;
        authToken = "";
        deviceToken = "";
        pushToken = "";
        sessionId = "";
        contacts = new ArrayList();
        initStore();
    }

    /**
     * The static field is filled when the class loads, so a new object is built here only after
     * release has set it to null.
     */
    public static LicenseInfo2 getInstance()
    {
        if (instance == null)
        {
            instance = new LicenseInfo2();
        }
        return instance;
    }

    public String getPhoneNumber()
    {
        return phoneNumber;
    }

    public void setPhoneNumber(String s)
    {
        phoneNumber = s;
        persist();
    }

    /**
     * Setting mode to 2 makes isFullMode true; the store is then replaced with one bound to this
     * object, and the result of its read2 is returned.
     */
    public boolean initStore()
    {
        mode = 2;
        store = new UserRegistrationInfo(this);
        return store.read2();
    }

    /**
     * Every persisting setter depends on store being non-null, which holds once the constructor's
     * initStore call has run.
     */
    public void persist()
    {
        store.write2();
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String s)
    {
        userName = s;
        persist();
    }

    public String getExpiryDate()
    {
        return expiryDate;
    }

    public String getAccountName()
    {
        return accountName;
    }

    public void setAccountName(String s)
    {
        accountName = s;
        persist();
    }

    public boolean isRegistered()
    {
        return registered;
    }

    /**
     * Registering stamps trialStartTime with the current time and unregistering zeroes it. Either
     * way the current deviceKey is copied to registeredDeviceKey, recording which key the change
     * was made under.
     */
    public void setRegistered(boolean flag)
    {
        registered = flag;
        if (registered)
        {
            trialStartTime = System.currentTimeMillis();
        } else
        {
            trialStartTime = 0L;
        }
        registeredDeviceKey = deviceKey;
        persist();
    }

    public long getTrialStartTime()
    {
        return trialStartTime;
    }

    public String getDeviceKey()
    {
        return deviceKey;
    }

    /**
     * The key counts as changed unless the old one equals the new one: old null and new "A" gives
     * true, "A" then "A" gives false, and old null with new null also gives true.
     */
    public void setDeviceKey(String s)
    {
        if (deviceKey != null)
        {
            if (!deviceKey.equals(s))
            {
                deviceKeyChanged = true;
            } else
            {
                deviceKeyChanged = false;
            }
        } else
        {
            deviceKeyChanged = true;
        }
        deviceKey = s;
        persist();
    }

    public boolean hasDeviceKeyChanged()
    {
        return deviceKeyChanged;
    }

    /**
     * Hands out the live list, so callers that add or remove contacts change this object's list
     * directly.
     */
    public ArrayList<IContact> getContacts()
    {
        return contacts;
    }

    public void setAutoLogin(boolean flag)
    {
        autoLogin = flag;
        persist();
    }

    public String getEmail()
    {
        return email;
    }

    public void setEmail(String s)
    {
        email = s;
        persist();
    }

    public int getMode()
    {
        return mode;
    }

    /**
     * Unlike most setters this does not call persist.
     */
    public void setMode(int i)
    {
        mode = i;
    }

    public boolean isNotificationsEnabled()
    {
        return notificationsEnabled;
    }

    public void setNotificationsEnabled(boolean flag)
    {
        notificationsEnabled = flag;
        persist();
    }

    public boolean isFullMode()
    {
        return mode == 2;
    }

    public void setFirstRunDone(boolean flag)
    {
        firstRunDone = flag;
        persist();
    }

    /**
     * Compares the year, month and day-of-month of trialCheckTime with today's, using Calendar in
     * the default time zone. The result is true only if the flag was already set and both dates
     * match; otherwise the flag is cleared in memory without a persist call. Example: a check
     * stored at 23:50 and read at 00:10 the next day gives false.
     */
    public boolean isSameTrialDay()
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(trialCheckTime);
        int savedDay = calendar.get(5);
        int savedMonth = calendar.get(2);
        int savedYear = calendar.get(1);
        calendar.setTimeInMillis(System.currentTimeMillis());
        int currentDay = calendar.get(5);
        int currentMonth = calendar.get(2);
        int currentYear = calendar.get(1);
        if (sameTrialDay && savedDay == currentDay && savedMonth == currentMonth && savedYear == currentYear)
        {
            sameTrialDay = true;
        } else
        {
            sameTrialDay = false;
        }
        return sameTrialDay;
    }

    /**
     * Only a true flag refreshes trialCheckTime; false keeps the old timestamp, which
     * isSameTrialDay then ignores because the flag is false.
     */
    public void setSameTrialDay(boolean flag)
    {
        sameTrialDay = flag;
        if (flag)
        {
            trialCheckTime = System.currentTimeMillis();
        }
        persist();
    }

    public String getAuthToken()
    {
        return authToken;
    }

    /**
     * Not persisted, unlike the neighbouring setters.
     */
    public void setAuthToken(String s)
    {
        authToken = s;
    }

    public String getServerUrl()
    {
        return serverUrl;
    }

    public void setServerUrl(String s)
    {
        serverUrl = s;
        persist();
    }

    public int getStateCode()
    {
        return stateCode;
    }

    public void setStateCode(int i)
    {
        stateCode = i;
        persist();
    }

    public int getConsentState()
    {
        return consentState;
    }

    /**
     * Only the value 1 is written to SecurePrefs as true under the Mobsec USER_CONSENT_VALUE key;
     * every other value, such as 0 or 2, writes false.
     */
    public void setConsentState(int i)
    {
        consentState = i;
        if (i == 1)
        {
            SecurePrefs.putBoolean2(ApplicationManager.getAppContext(), "Mobsec", "USER_CONSENT_VALUE", true);
        } else
        {
            SecurePrefs.putBoolean2(ApplicationManager.getAppContext(), "Mobsec", "USER_CONSENT_VALUE", false);
        }
        persist();
    }

    public String getProductKey()
    {
        return productKey;
    }

    public void setProductKey(String s)
    {
        productKey = s;
        persist();
    }

    /**
     * resetState persists the reset values before store.clear runs, and instance is nulled last,
     * so getInstance then builds a new object whose constructor reads the store again.
     */
    public void release()
    {
        resetState();
        if (store != null)
        {
            store.clear();
        }
        instance = null;
    }

    /**
     * Clears email and productKey to null and returns the other fields listed here to the
     * constructor's defaults; registered, deviceKey, phoneNumber and userName are left as they
     * were.
     */
    private void resetState()
    {
        email = null;
        productKey = null;
        sameTrialDay = false;
        notificationsEnabled = true;
        trialCheckTime = 0L;
        deviceModel = "";
        lastSyncTime = 0L;
        expiry = "";
        lastOnlineTime = 0L;
        simSerial = "";
        imsi = "";
        carrierName = "";
        deviceId = "";
        brandName = "";
        pendingEmail = "";
        pushToken = "";
        region = "";
        deviceToken = "";
        language = "";
        countryCode = "";
        versionCode = 1;
        debugMode = true;
        sessionId = "";
        persist();
    }

    /** Stores the app's build number with the registration details (before the insurance key check). */
    public void setBuildNumber(String s)
    {
        verCode = s;
        persist();
    }

    /** Last registration failure (pendingAction): the user must register again from the notification. */
    public static final int PENDING_ACTION_REGISTER = 1;

    /** Last registration failure (pendingAction): no network, registration is retried when it returns. */
    public static final int PENDING_ACTION_AUTO_REGISTER = 2;

    /**
     * The PENDING_ACTION_ constants above are the named values; -1 is what the constructor sets.
     */
    public void setPendingAction(int i)
    {
        pendingAction = i;
        persist();
    }

    /**
     * Filled during class initialisation, so getInstance finds it non-null until release runs.
     */
    private static LicenseInfo2 instance = new LicenseInfo2();
    String accountName;
    String authToken;
    boolean autoLogin;
    public String brandName;
    boolean sameTrialDay;
    public String sessionId;
    boolean notificationsEnabled;
    boolean firstRunDone;
    public String pendingEmail;
    String email;
    public String deviceModel;
    public String simSerial;
    public String carrierName;
    public String language;
    public String deviceToken;
    public long lastSyncTime;
    public String expiry;
    public String imsi;
    public String deviceId;
    String verCode;
    public int versionCode;
    public String pushToken;
    String propsFileName;
    public long lastOnlineTime;
    public boolean debugMode;
    public String region;
    public String countryCode;
    String productKey;
    String phoneNumber;
    String userName;
    public boolean active;
    /**
     * 2 is the only value isFullMode accepts; initStore sets it and setMode can change it.
     */
    private int mode;
    String registeredDeviceKey;
    long trialStartTime;
    int pendingAction;
    /**
     * Result of the last setDeviceKey comparison; false until setDeviceKey is first called.
     */
    private boolean deviceKeyChanged;
    private final String defaultValue;
    String deviceKey;
    UserRegistrationInfo store;
    String expiryDate;
    String serverUrl;
    int stateCode;
    int consentState;
    boolean registered;
    /**
     * Time of the last setSameTrialDay(true) call; zero until then and after resetState.
     */
    long trialCheckTime;
    boolean verified;
    public String buildName;
    ArrayList<IContact> contacts;
    public int pendingRetryCount;
    public int maxItems;
    public int maxBatchSize;
    public int fullMode;
    boolean syncRequired;

}
