/*
 * Freezes the state of an EventSource into an object that is itself an EventSource: the
 * constructor calls each of the source's getters once and stores each answer in a private field,
 * and each override returns its field unchanged. With no setters, the values stay as read even if
 * the source changes later, except that the boolean array is the one the source returned. Many
 * field names differ from the getter they back, so trace each pairing through the constructor.
 */
package com.bratavio.platform.license;

import com.bratavio.java.event.EventSource;

public class LicenseInfo extends EventSource {

    // region Fields

    private boolean trialActive;

    /**
     * Holds source.isVisible(); returned by isVisible().
     */
    private boolean offline;

    /**
     * Holds source.isEnabled(); returned by isEnabled().
     */
    private boolean expired;

    private boolean registered;

    private boolean upgradable;

    /**
     * Holds source.isExpired(); returned by isExpired().
     */
    private boolean supportEnabled;

    private boolean cloudSync;

    private boolean autoRenew;

    private boolean lifetime;

    private boolean gracePeriod;

    private boolean reactivated;

    private long issuedAt;

    private long expiresAt;

    private String licenseKey;

    /**
     * Holds source.getUserName(); returned by getUserName().
     */
    private String productName;

    /**
     * Holds source.getMobileNumber(); returned by getMobileNumber().
     */
    private String deviceId;

    private String email;

    private char edition;

    /**
     * Holds source.getProductName(); returned by getProductName().
     */
    private String region;

    private String vendor;

    private long seats;

    private boolean[] moduleFlags;

    /**
     * Holds source.getCountryCode(); returned by getCountryCode().
     */
    private String activationToken;

    private boolean verified;

    private boolean blacklisted;

    private boolean renewable;

    /**
     * Holds source.getPremiumExpiryTime(); returned by getPremiumExpiryTime().
     */
    private long lastCheckedAt;

    /**
     * Holds source.getPremiumPurchaseTime(); returned by getPremiumPurchaseTime().
     */
    private long nextCheckAt;

    /**
     * Holds source.getIdNumber(); returned by getIdNumber().
     */
    private String serverMessage;

    /**
     * Holds source.isOverridden(); returned by isOverridden().
     */
    private boolean trialExpired;

    private boolean offlineAllowed;

    private String signature;

    // endregion

    // region Constructor

    /** Copies every value of the given source. */
    public LicenseInfo(final EventSource source) {
        // Each getter is called once, in this order. A null source throws NullPointerException on
        // the first call, and an exception from any getter stops construction. Primitive and
        // string values are fixed from here on; the array is kept as the reference the source
        // returned.
        trialActive = source.canActivate();
        offline = source.isVisible();
        expired = source.isEnabled();
        registered = source.isActivatedOnServer();
        upgradable = source.isActive();
        supportEnabled = source.isExpired();
        cloudSync = source.isTrial();
        autoRenew = source.isVirusDatabaseStale();
        lifetime = source.isReady();
        gracePeriod = source.isExpiringSoon();
        reactivated = source.isWarningDue();
        issuedAt = source.getActivationTime();
        expiresAt = source.getExpiryTime();
        licenseKey = source.getProductKey();
        productName = source.getUserName();
        deviceId = source.getMobileNumber();
        email = source.getEmailId();
        edition = source.getProductCopyType();
        region = source.getProductName();
        vendor = source.getCompanyName();
        seats = source.getBackupSpace();
        moduleFlags = source.getBackupTypes();
        activationToken = source.getCountryCode();
        verified = source.isLicenseFlagSet();
        blacklisted = source.hasPremiumLapsed();
        renewable = source.isPremiumOrTrialOver();
        lastCheckedAt = source.getPremiumExpiryTime();
        nextCheckAt = source.getPremiumPurchaseTime();
        serverMessage = source.getIdNumber();
        trialExpired = source.isOverridden();
        offlineAllowed = source.isOfferUsed();
        signature = source.getMasterKey();
    }

    // endregion

    // region Overrides

    @Override
    public boolean canActivate() {
        return trialActive;
    }

    @Override
    public boolean isVisible() {
        return offline;
    }

    @Override
    public boolean isEnabled() {
        return expired;
    }

    @Override
    public boolean isActivatedOnServer() {
        return registered;
    }

    @Override
    public boolean isActive() {
        return upgradable;
    }

    @Override
    public boolean isExpired() {
        return supportEnabled;
    }

    @Override
    public boolean isTrial() {
        return cloudSync;
    }

    @Override
    public boolean isVirusDatabaseStale() {
        return autoRenew;
    }

    @Override
    public boolean isReady() {
        return lifetime;
    }

    @Override
    public boolean isExpiringSoon() {
        return gracePeriod;
    }

    @Override
    public boolean isWarningDue() {
        return reactivated;
    }

    @Override
    public long getActivationTime() {
        return issuedAt;
    }

    @Override
    public long getExpiryTime() {
        return expiresAt;
    }

    @Override
    public String getProductKey() {
        return licenseKey;
    }

    @Override
    public String getUserName() {
        return productName;
    }

    @Override
    public String getMobileNumber() {
        return deviceId;
    }

    @Override
    public String getEmailId() {
        return email;
    }

    @Override
    public char getProductCopyType() {
        return edition;
    }

    @Override
    public String getProductName() {
        return region;
    }

    @Override
    public String getCompanyName() {
        return vendor;
    }

    @Override
    public long getBackupSpace() {
        return seats;
    }

    @Override
    public boolean[] getBackupTypes() {
        // Returns the stored array itself, so a caller that changes its elements changes what
        // every later call sees; it is null if the source returned null.
        return moduleFlags;
    }

    @Override
    public String getCountryCode() {
        return activationToken;
    }

    @Override
    public boolean isLicenseFlagSet() {
        return verified;
    }

    @Override
    public boolean hasPremiumLapsed() {
        return blacklisted;
    }

    @Override
    public long getPremiumExpiryTime() {
        return lastCheckedAt;
    }

    @Override
    public boolean isPremiumOrTrialOver() {
        return renewable;
    }

    @Override
    public long getPremiumPurchaseTime() {
        return nextCheckAt;
    }

    @Override
    public String getIdNumber() {
        return serverMessage;
    }

    @Override
    public boolean isOverridden() {
        return trialExpired;
    }

    @Override
    public boolean isOfferUsed() {
        return offlineAllowed;
    }

    @Override
    public String getMasterKey() {
        return signature;
    }

    // endregion
}
