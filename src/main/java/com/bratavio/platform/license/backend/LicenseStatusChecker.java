/*
 * Answers license, trial and premium questions by combining flags from the LicenseManager2
 * singleton with values read from the on-device register directory, using a fresh InfoRI for each
 * query. Each register read follows the same order: set the shared infoParams type to 2, call
 * SetPath on the register path, and only then call the specific getter, usually setting type back
 * to 0 once the read succeeds. Date strings from the register are parsed with the ddMMyy pattern
 * into millisecond times. The expiry, warning and stale-database checks compare those times with
 * the current clock or the virus database date, allowing one day of grace. Composite checks such
 * as canActivate and isPremiumOrTrialOver call several readers in turn, so a single call may open
 * the register several times.
 */
package com.bratavio.platform.license.backend;

import android.Manifest;
import com.bratavio.java.event.EventSource;
import com.bratavio.java.license.LicenseManager2;
import com.bratavio.java.license.model.RegistrationError;
import com.bratavio.lib.file.StorageFile;
import com.bratavio.lib.storage.StorageUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.lib.version.DateTimeUtils;
import com.bratavio.lib.util.version.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.alerts.ScanUtil;
import com.bratavio.platform.license.ui.activation.LicenseMessages;
import com.bratavio.registerapi.InfoRI;
import com.bratavio.registerapi.RegisterStatus;

public class LicenseStatusChecker extends EventSource {

    /**
     * Resolved once, when the object is built, as a "register" subdirectory under the app's
     * internal storage root, so ApplicationManager must already hold a context at construction
     * time; every InfoRI in this class is pointed here through SetPath.
     */
    private String registerPath = StorageFile.combineDirPath(StorageUtils.getInternalRootPath(ApplicationManager.getAppContext()), "register");
    /**
     * One instance is passed to every InfoRI call in this class and its type field is overwritten
     * by each read, so its value after a call reflects whichever read ran last.
     */
    private RegistrationError infoParams = new RegistrationError();

    @Override
    public boolean canActivate() {
        // Logs each factor of the decision in the same order as the return expression, so a log
        // line can be matched term by term against the result.
        LogHelper.log("ACTIVATION", 1, "****ISAccess= " + isEnabled() + ":" + isVisible() + ":" + isActivatedOnServer() + ":" + isActive() + ":" + isTrial());
        // True only when all five hold: not enabled, license agreed, activated on the register,
        // not dirty and not in trial; for example, an agreed and server-activated license that is
        // already enabled returns false.
        return !isEnabled() && isVisible() && isActivatedOnServer() && !isActive() && !isTrial();
    }

    @Override
    public boolean isVisible() {
        boolean visible = LicenseManager2.getInstance().isLicenseAgreed();
        return visible;
    }

    @Override
    public boolean isEnabled() {
        boolean enabled = LicenseManager2.getInstance().isEnabled();
        return enabled;
    }

    @Override
    public boolean isActivatedOnServer() {
        // Every register read marks the shared infoParams with type 2 before calling InfoRI and
        // sets it back to 0 only after the call. A failed SetPath leaves type at 2 for whoever
        // reads infoParams next.
        this.infoParams.type = 2;
        InfoRI infoInstance = new InfoRI();
        boolean result = true;
        if (!infoInstance.SetPath(registerPath, infoParams)) {
            result = false;
        } else {
            String imei = "";
            // Without READ_PHONE_STATE the IMEI stays empty, so the IMEI check below is skipped
            // and only the mode 6 check runs.
            if (PermissionUtil.hasAllPermissions(new String[]{Manifest.permission.READ_PHONE_STATE})) {
                TelephonyInfo telephonyInfo = TelephonyInfo.getInstance2(ApplicationManager.getAppContext());
                imei = telephonyInfo.getImei1();
            }
            // The null test covers getImei1 returning null even when the permission is granted;
            // both null and empty route to the fallback.
            if (imei != null && imei.length() > 0) {
                result = infoInstance.IsActivated(imei, 1, infoParams);
            } else {
                result = false;
            }
            // Mode 6 with an empty identifier is tried only after the IMEI-based mode 1 check
            // fails or cannot run, so a device passes if either check succeeds.
            if (!result) {
                result = infoInstance.IsActivated("", 6, infoParams);
            }
            this.infoParams.type = 0;
        }
        return result;
    }

    @Override
    public boolean isActive() {
        boolean active = LicenseManager2.getInstance().isDirty();
        return active;
    }

    @Override
    public boolean isExpired() {
        // A virus database newer than expiry plus one day counts as expired before any clock
        // comparison is made.
        if (isVirusDatabaseStale()) {
            return true;
        }
        long activationTime = getActivationTime();
        // An activation date that parses to a time after now also counts as expired; a missing
        // date yields 0, which never passes this test.
        if (activationTime - System.currentTimeMillis() > 0) {
            return true;
        }
        long remainingTrial = remainingTrialMillis();
        // Zero or negative remaining time means expired; because remainingTrialMillis adds one
        // day, the license stays valid through the whole day after the expiry time.
        boolean expired = remainingTrial <= 0L;
        return expired;
    }

    @Override
    public boolean isTrial() {
        boolean trial = LicenseManager2.getInstance().isTrial();
        return trial;
    }

    @Override
    public boolean isVirusDatabaseStale() {
        long virusDBDate = ScanUtil.getVirusDatabaseDate2();
        // expiry date plus one day
        long expiry = getExpiryTime() + 86400000L;
        // With expiry time T, the database is stale only if its date is strictly greater than T +
        // 86,400,000; a date exactly on that boundary is not stale.
        boolean stale = (virusDBDate - expiry) > 0L;
        return stale;
    }

    @Override
    public boolean isReady() {
        this.infoParams.type = 2;
        InfoRI infoInstance = new InfoRI();
        boolean available = true;
        // When SetPath fails, available keeps its initial true, so callers such as isWarningDue
        // pick the trial threshold.
        if (!infoInstance.SetPath(registerPath, infoParams)) {
            available = true;
        } else {
            this.infoParams.type = 0;
            available = infoInstance.IsFreeTrialBuild(infoParams);
        }
        return available;
    }

    @Override
    public boolean isExpiringSoon() {
        // The value is in milliseconds, as remainingTrialMillis returns; only a positive remainder
        // up to and including 1000 counts.
        long days1 = 1000;
        long remainingTrial = remainingTrialMillis();
        boolean expiringSoon = remainingTrial > 0L && remainingTrial <= days1;
        return expiringSoon;
    }

    @Override
    public boolean isWarningDue() {
        long remainingTrial = remainingTrialMillis();
        // isReady performs a separate register read, and its result decides which LicenseMessages
        // threshold applies: the trial one when true, the renewal one when false.
        long warningThreshold = isReady() ? LicenseMessages.getTrialWarningMillis() : LicenseMessages.getRenewalWarningMillis();
        // Negative remainders are also at or below any non-negative threshold, so this returns
        // true after expiry as well as within the warning window.
        boolean warningDue = remainingTrial <= warningThreshold;
        return warningDue;
    }

    @Override
    public long getActivationTime() {
        String activationDate = getActivationDate();
        // A null date from the register maps to 0 instead of being parsed, so callers can treat 0
        // as "no activation date".
        long activationTime = activationDate == null ? 0 : DateTimeUtils.parseDate(activationDate, "ddMMyy");
        return activationTime;
    }

    @Override
    public long getExpiryTime() {
        String expiryDate = getExpiryDate();
        // Same null-to-0 rule as getActivationTime; remainingTrialMillis and isVirusDatabaseStale
        // both build on this value.
        long expiryDateLong = expiryDate == null ? 0 : DateTimeUtils.parseDate(expiryDate, "ddMMyy");
        return expiryDateLong;
    }

    @Override
    public String getProductKey() {
        this.infoParams.type = 2;
        InfoRI infoInstance = new InfoRI();
        String productKey = null;
        if (!infoInstance.SetPath(registerPath, infoParams)) {
            productKey = null;
        } else {
            this.infoParams.type = 0;
            productKey = infoInstance.GetProductKey(infoParams);
        }
        return productKey;
    }

    @Override
    public String getUserName() {
        this.infoParams.type = 2;
        InfoRI infoInstance = new InfoRI();
        String userName = null;
        if (!infoInstance.SetPath(registerPath, infoParams)) {
            userName = null;
        } else {
            this.infoParams.type = 0;
            userName = infoInstance.GetUserName(infoParams);
        }
        return userName;
    }

    @Override
    public String getMobileNumber() {
        this.infoParams.type = 2;
        InfoRI infoInstance = new InfoRI();
        String mobileNumber = null;
        if (!infoInstance.SetPath(registerPath, infoParams)) {
            mobileNumber = null;
        } else {
            this.infoParams.type = 0;
            mobileNumber = infoInstance.GetMobileNumber(infoParams);
        }
        return mobileNumber;
    }

    @Override
    public String getEmailId() {
        this.infoParams.type = 2;
        InfoRI infoInstance = new InfoRI();
        String emailID = null;
        if (!infoInstance.SetPath(registerPath, infoParams)) {
            emailID = null;
        } else {
            // This read passes a new RegisterStatus instead of the shared infoParams, and type is
            // left at 2 afterwards.
            RegisterStatus status = new RegisterStatus();
            emailID = infoInstance.GetEmailID(status);
        }
        return emailID;
    }

    @Override
    public char getProductCopyType() {
        this.infoParams.type = 2;
        InfoRI infoInstance = new InfoRI();
        // A char value of 0 is returned when SetPath fails, so 0 means the copy type could not be
        // read.
        char copyType = 0;
        if (infoInstance.SetPath(registerPath, infoParams)) {
            this.infoParams.type = 0;
            copyType = infoInstance.GetProductCopyType(infoParams);
        }
        return copyType;
    }

    @Override
    public String getProductName() {
        this.infoParams.type = 2;
        InfoRI infoInstance = new InfoRI();
        String productName = null;
        if (!infoInstance.SetPath(registerPath, infoParams)) {
            productName = null;
        } else {
            this.infoParams.type = 0;
            productName = infoInstance.GetProductName(infoParams);
        }
        return productName;
    }

    @Override
    public String getCompanyName() {
        this.infoParams.type = 2;
        InfoRI infoInstance = new InfoRI();
        String companyName = null;
        if (!infoInstance.SetPath(registerPath, infoParams)) {
            companyName = null;
        } else {
            this.infoParams.type = 0;
            companyName = infoInstance.GetCompanyName(infoParams);
        }
        return companyName;
    }

    private long remainingTrialMillis() {
        long currentTime = System.currentTimeMillis();
        // Adds one day of grace; for example, if expiry was 12 hours ago the result is -43,200,000
        // + 86,400,000 = 43,200,000 ms, still positive.
        long remainingTrial = getExpiryTime() - currentTime + 86400000L;
        return remainingTrial;
    }

    private String getActivationDate() {
        this.infoParams.type = 2;
        InfoRI infoInstance = new InfoRI();
        String activationDate = null;
        if (infoInstance.SetPath(registerPath, infoParams)) {
            activationDate = infoInstance.GetActivationDate(infoParams);
            // Unlike the plain getters, type is reset to 0 only when a date actually came back, so
            // a null result leaves the marker at 2.
            if (activationDate != null) {
                this.infoParams.type = 0;
            }
        }
        return activationDate;
    }

    private String getExpiryDate() {
        this.infoParams.type = 2;
        InfoRI infoInstance = new InfoRI();
        String expiryDate = null;
        if (infoInstance.SetPath(registerPath, infoParams)) {
            expiryDate = infoInstance.GetExpiryDate(infoParams);
            // Same rule as getActivationDate: only a non-null expiry date resets type to 0.
            if (expiryDate != null) {
                this.infoParams.type = 0;
            }
        }
        return expiryDate;
    }

    @Override
    public long getBackupSpace() {
        this.infoParams.type = 2;
        InfoRI infoInstance = new InfoRI();
        long backupSpace = 0;
        if (infoInstance.SetPath(registerPath, infoParams)) {
            if (infoParams == null) {
                infoParams = new RegistrationError();
            }
            Long mLong = infoInstance.GetBackupSpace(infoParams);
            // A null Long from the register leaves backupSpace at 0 and type at 2.
            if (mLong != null) {
                this.infoParams.type = 0;
                backupSpace = mLong.longValue();
            }
        }
        return backupSpace;
    }

    @Override
    public boolean[] getBackupTypes() {
        this.infoParams.type = 2;
        InfoRI infoInstance = new InfoRI();
        boolean backupType[] = null;
        if (infoInstance.SetPath(registerPath, infoParams)) {
            if (infoParams == null) {
                infoParams = new RegistrationError();
            }
            String mType = infoInstance.GetBackupType(infoParams);
            LogHelper.log("ACTIVATION", 1, "Backup Data= " + mType);
            if (mType != null) {
                this.infoParams.type = 0;
                // Each character of the register string becomes one flag, in order; for example,
                // "101" gives {true, false, true}.
                char[] data = mType.toCharArray();
                backupType = new boolean[data.length];
                int i = 0;
                for (char ch : data) {
                    // Only a character whose numeric value is exactly 1 sets the flag; '0',
                    // letters such as 'a' (value 10) and symbols (value -1) all give false.
                    if ((1 == Character.getNumericValue(ch))) {
                        backupType[i] = true;
                    } else {
                        backupType[i] = false;
                    }
                    i++;
                }
            }
        }
        // Returns null, not an empty array, when SetPath fails or the register holds no backup
        // type.
        return backupType;
    }

    @Override
    public String getCountryCode() {
        this.infoParams.type = 2;
        InfoRI infoInstance = new InfoRI();
        String countryCode = null;
        if (infoInstance.SetPath(registerPath, infoParams)) {
            if (infoParams == null) {
                infoParams = new RegistrationError();
            }
            countryCode = infoInstance.getCountryCode(infoParams);
            if (countryCode != null) {
                this.infoParams.type = 0;
            }
        }
        return countryCode;
    }

    @Override
    public boolean isLicenseFlagSet() {
        if(!"fdn".equals("fdn")){ //lint !e185
            return false;
        }
        return LicenseManager2.getInstance().isLicensed();
    }

    @Override
    public boolean hasPremiumLapsed() {
        boolean lapsed = false;
        if(!"fdn".equals("fdn")){ //lint !e185
            return lapsed;
        }
        long expiry = getPremiumPurchaseTime();
        long today = System.currentTimeMillis();
        // The purchase time must be positive (a date was read) and not after now; with no purchase
        // date it is 0 and the result stays false.
        if (expiry > 0L && expiry <= today) {
            lapsed = true;
        }
        return lapsed;
    }

    @Override
    public long getPremiumExpiryTime() {
        long premiumExpiry = 0L;
        if(!"fdn".equals("fdn")){ //lint !e185
            return premiumExpiry;
        }
        String premiumExDate = getPremiumExpiryDate();
        if (premiumExDate != null) {
            // A null register value keeps 0, which remainingPremiumMillis and
            // isPremiumPermanentExpired then treat as a zero expiry time.
            premiumExpiry = DateTimeUtils.parseDate(premiumExDate, "ddMMyy");
        }
        return premiumExpiry;
    }

    public String getPremiumExpiryDate() {
        this.infoParams.type = 2;
        InfoRI infoInstance = new InfoRI();
        String premiumExpiryDate = null;
        if(!"fdn".equals("fdn")){ //lint !e185
            return premiumExpiryDate;
        }
        if (infoInstance.SetPath(registerPath, infoParams)) {

            if (infoParams == null) {
                infoParams = new RegistrationError();
            }
            premiumExpiryDate = infoInstance.getPremiumExpiryDate(infoParams);
            if (premiumExpiryDate != null) {
                this.infoParams.type = 0;
            }
        }
        return premiumExpiryDate;
    }

    @Override
    public boolean isPremiumOrTrialOver() {
        boolean over = false;
        if(!"fdn".equals("fdn")){ //lint !e185
            return over;
        }
        // The checks run in order and stop at the first true one, so the later register reads
        // happen only when the earlier checks pass.
        if (isPremiumPermanentExpired()) {
            over = true;
        } else if (getPremiumPurchaseTime() - System.currentTimeMillis() > 0L) {
            over = true;
        } else if (remainingPremiumMillis() <= 0L) {
            over = true;
        }
        return over;
    }

    @Override
    public long getPremiumPurchaseTime() {
        long premiumPDate = 0L;
        if(!"fdn".equals("fdn")){ //lint !e185
            return premiumPDate;
        }
        String premiumPurchaseDate = getPremiumPurchaseDate();
        // isBlank treats empty or whitespace-only text like null, so only a non-blank string is
        // parsed; otherwise the result stays 0.
        if (!StringUtils.isBlank(premiumPurchaseDate)) {
            premiumPDate = DateTimeUtils.parseDate(premiumPurchaseDate, "ddMMyy");
        }
        return premiumPDate;
    }

    private String getPremiumPurchaseDate() {
        this.infoParams.type = 2;
        InfoRI infoInstance = new InfoRI();
        String premiumPurchaseDate = null;
        if(!"fdn".equals("fdn")){ //lint !e185
            return premiumPurchaseDate;
        }
        if (infoInstance.SetPath(registerPath, infoParams)) {
            if (infoParams == null) {
                infoParams = new RegistrationError();
            }
            premiumPurchaseDate = infoInstance.getPremiumPurchaseDate(infoParams);
            if (premiumPurchaseDate != null) {
                this.infoParams.type = 0;
            }
        }
        return premiumPurchaseDate;
    }

    private long remainingPremiumMillis() {
        long remainingPremium = 0L;
        if(!"fdn".equals("fdn")){ //lint !e185
            return remainingPremium;
        }
        long currentTime = System.currentTimeMillis();
        // Same one-day grace as remainingTrialMillis; a missing premium expiry date gives
        // 86,400,000 minus the current time, which is negative.
        remainingPremium = getPremiumExpiryTime() - currentTime + 86400000L;
        return remainingPremium;
    }

    public boolean isPremiumPermanentExpired() {
        boolean avoidExpiry = false;
        if(!"fdn".equals("fdn")){ //lint !e185
            return avoidExpiry;
        }
        long virusDBDate = ScanUtil.getVirusDatabaseDate2();
        // The database must be strictly later than premium expiry plus one day, matching
        // isVirusDatabaseStale for the standard license.
        long expiry = getPremiumExpiryTime() + 86400000L;
        avoidExpiry = (virusDBDate - expiry) > 0L;

        if (avoidExpiry) {
            LogHelper.log("REGISTRATION", 1, "isPremiumPermanentExpired : true");
        }
        return avoidExpiry;
    }

    @Override
    public String getIdNumber() {
        this.infoParams.type = 2;
        InfoRI infoInstance = new InfoRI();
        String id = null;
        if (infoInstance.SetPath(registerPath, infoParams)) {
            if (infoParams == null) {
                infoParams = new RegistrationError();
            }
            // Unlike the other readers, getIN receives no infoParams; type is reset only when an
            // identifier comes back.
            id = infoInstance.getIN();
            if (id != null) {
                this.infoParams.type = 0;
            }
        }
        return id;
    }

    @Override
    public boolean isOverridden() {
        return false;
    }

    @Override
    public boolean isOfferUsed() {
        boolean isUsed = false;
        this.infoParams.type = 2;
        InfoRI infoInstance = new InfoRI();
        if (infoInstance.SetPath(registerPath, infoParams)) {
            if (infoParams == null) {
                infoParams = new RegistrationError();
            }
            // The type is reset after the call whatever the result, and a failed SetPath leaves
            // isUsed false.
            isUsed = infoInstance.isOfferused(infoParams);
            this.infoParams.type = 0;
        }
        return isUsed;
    }

    @Override
    public String getMasterKey() {
        this.infoParams.type = 2;
        InfoRI infoInstance = new InfoRI();
        String masterKey = null;
        if (!infoInstance.SetPath(registerPath, infoParams)) {
            masterKey = null;
        } else {
            this.infoParams.type = 0;
            // Follows the plain getter pattern: type is reset before the read, so it is 0 even
            // when the key comes back null.
            masterKey = infoInstance.getMasterKey(infoParams);
        }
        return masterKey;
    }

    /** Device insurance activated on this registration (register flag). */
    public boolean isInsuranceActive() {
        this.infoParams.type = 2;
        InfoRI infoInstance = new InfoRI();
        boolean active = false;
        if (infoInstance.SetPath(registerPath, infoParams)) {
            this.infoParams.type = 0;
            // Returns false both when SetPath fails and when the register reports the flag as
            // unset.
            active = infoInstance.isInsuranceActive(infoParams);
        }
        return active;
    }

    public int getTotalAllowedLicenses() {
        this.infoParams.type = 2;
        InfoRI infoInstance = new InfoRI();
        int total = 0;
        if (infoInstance.SetPath(registerPath, infoParams)) {
            this.infoParams.type = 0;
            // 0 is returned when the register path cannot be set, which is the same value as a
            // register that allows no licenses.
            total = infoInstance.getTotalAllowedLicenses(infoParams);
        }
        return total;
    }

    public int getActivatedLicenseCount() {
        this.infoParams.type = 2;
        InfoRI infoInstance = new InfoRI();
        int total = 0;
        if (infoInstance.SetPath(registerPath, infoParams)) {
            this.infoParams.type = 0;
            // Same shape as getTotalAllowedLicenses; a failed SetPath yields 0 activated licenses.
            total = infoInstance.getActivatedLicenseCount(infoParams);
        }
        return total;
    }


}
