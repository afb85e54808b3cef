package com.bratavio.platform.licensing.state;

import com.bratavio.java.event.EventSource;

/**
 * Every shown getter forwards to the wrapped EventSource with no caching. Each call therefore
 * reflects the delegate's state at that moment, and this class holds no state of its own.
 */
public class StatusWrapper extends EventSource {
    private EventSource delegate;

    /**
     * The delegate is set only here and never reassigned. A null delegate makes the first getter
     * call throw NullPointerException rather than failing at construction.
     */
    public StatusWrapper(EventSource delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean canActivate() {
        return delegate.canActivate();
    }

    @Override
    public boolean isVisible() {
        return delegate.isVisible();
    }

    @Override
    public boolean isEnabled() {
        return delegate.isEnabled();
    }

    @Override
    public boolean isActivatedOnServer() {
        return delegate.isActivatedOnServer();
    }

    @Override
    public boolean isActive() {
        return delegate.isActive();
    }

    @Override
    public boolean isExpired() {
        return delegate.isExpired();
    }

    @Override
    public boolean isTrial() {
        return delegate.isTrial();
    }

    @Override
    public boolean isVirusDatabaseStale() {
        return delegate.isVirusDatabaseStale();
    }

    @Override
    public boolean isReady() {
        return delegate.isReady();
    }

    @Override
    public boolean isExpiringSoon() {
        return delegate.isExpiringSoon();
    }

    @Override
    public boolean isWarningDue() {
        return delegate.isWarningDue();
    }

    @Override
    public long getActivationTime() {
        return delegate.getActivationTime();
    }

    @Override
    public long getExpiryTime() {
        return delegate.getExpiryTime();
    }

    @Override
    public String getProductKey() {
        return delegate.getProductKey();
    }

    @Override
    public String getUserName() {
        return delegate.getUserName();
    }

    @Override
    public String getMobileNumber() {
        return delegate.getMobileNumber();
    }

    @Override
    public String getEmailId() {
        return delegate.getEmailId();
    }

    @Override
    public char getProductCopyType() {
        return delegate.getProductCopyType();
    }

    @Override
    public String getProductName() {
        return delegate.getProductName();
    }

    @Override
    public String getCompanyName() {
        return delegate.getCompanyName();
    }

    @Override
    public long getBackupSpace() {
        return delegate.getBackupSpace();
    }

    /**
     * Returns whatever array the delegate returns, with no copy made here. Changes by a caller
     * reach that same array.
     */
    @Override
    public boolean[] getBackupTypes() {
        return delegate.getBackupTypes();
    }

    @Override
    public String getCountryCode() {
        return delegate.getCountryCode();
    }

    @Override
    public boolean isLicenseFlagSet() {
        return delegate.isLicenseFlagSet();
    }

    @Override
    public boolean hasPremiumLapsed() {
        return delegate.hasPremiumLapsed();
    }

    @Override
    public long getPremiumExpiryTime() {
        return delegate.getPremiumExpiryTime();
    }

    @Override
    public long getPremiumPurchaseTime() {
        return delegate.getPremiumPurchaseTime();
    }

    @Override
    public boolean isPremiumOrTrialOver() {
        return delegate.isPremiumOrTrialOver();
    }

    @Override
    public String getIdNumber() {
        return delegate.getIdNumber();
    }

    @Override
    public boolean isOverridden() {
        return delegate.isOverridden();
    }

    @Override
    public boolean isOfferUsed() {
        return delegate.isOfferUsed();
    }

    @Override
    public String getMasterKey() {
        return delegate.getMasterKey();
    }
}
