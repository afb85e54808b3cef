package com.bratavio.java.event;

/**
 * The licence state of the app (ApplicationManager.getBuildInfo()): activation, expiry, trial,
 * premium, the registered user and product details. LicenseStatusChecker reads it from the local
 * register; LicenseInfo and StatusWrapper wrap another instance. Event 65 also carries it
 * (AppComponentImpl).
 */
public abstract class EventSource {

    public abstract boolean canActivate();

    public abstract boolean isVisible();

    public abstract boolean isEnabled();

    public abstract boolean isActivatedOnServer();

    public abstract boolean isActive();

    public abstract boolean isExpired();

    public abstract boolean isTrial();

    public abstract boolean isVirusDatabaseStale();

    public abstract boolean isReady();

    public abstract boolean isExpiringSoon();

    public abstract boolean isWarningDue();

    public abstract long getActivationTime();

    public abstract long getExpiryTime();

    public abstract String getProductKey();

    public abstract String getUserName();

    public abstract String getMobileNumber();

    public abstract String getEmailId();

    public abstract char getProductCopyType();

    public abstract String getProductName();

    public abstract String getCompanyName();

    public abstract long getBackupSpace();

    public abstract boolean[] getBackupTypes();

    public abstract String getCountryCode();

    public abstract boolean isLicenseFlagSet();

    public abstract boolean hasPremiumLapsed();

    public abstract long getPremiumExpiryTime();

    public abstract boolean isPremiumOrTrialOver();

    public abstract long getPremiumPurchaseTime();

    public abstract String getIdNumber();

    public abstract boolean isOverridden();

    public abstract boolean isOfferUsed();

    public abstract String getMasterKey();
}
