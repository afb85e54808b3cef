package com.bratavio.platform.license;

import com.bratavio.java.event.EventSource;

/**
 * A snapshot of an EventSource. Every value is read once in the constructor, and no method here
 * changes it afterwards.
 */
public class LicenseInfo extends EventSource {

    // region Fields

    private boolean trialActive;

    private boolean offline;

    private boolean expired;

    private boolean registered;

    private boolean upgradable;

    private boolean supportEnabled;

    private boolean cloudSync;

    private boolean autoRenew;

    private boolean lifetime;

    private boolean gracePeriod;

    private boolean reactivated;

    private long issuedAt;

    private long expiresAt;

    private String licenseKey;

    private String productName;

    private String deviceId;

    private String email;

    private char edition;

    private String region;

    private String vendor;

    private long seats;

    private boolean[] moduleFlags;

    private String activationToken;

    private boolean verified;

    private boolean blacklisted;

    private boolean renewable;

    private long lastCheckedAt;

    private long nextCheckAt;

    private String serverMessage;

    private boolean trialExpired;

    private boolean offlineAllowed;

    private String signature;

    // endregion

    // region Constructor

    /** Copies every value of the given source. */
    public LicenseInfo(final EventSource source) {
        // Some fields are named differently from the getters they back. trialActive backs
        // isConnected, offline backs isVisible, expired backs isEnabled, and lifetime backs
        // isReady. A null source throws here.
        trialActive = source.isConnected();
        offline = source.isVisible();
        expired = source.isEnabled();
        registered = source.isRegistered();
        upgradable = source.isUpgradable();
        supportEnabled = source.isSupportEnabled();
        cloudSync = source.isCloudSync();
        autoRenew = source.isAutoRenew();
        lifetime = source.isReady();
        gracePeriod = source.isGracePeriod();
        reactivated = source.isReactivated();
        issuedAt = source.getIssuedAt();
        expiresAt = source.getExpiresAt();
        licenseKey = source.getLicenseKey();
        productName = source.getProductName();
        deviceId = source.getDeviceId();
        email = source.getEmail();
        edition = source.getEdition();
        region = source.getRegion();
        vendor = source.getVendor();
        seats = source.getSeats();
        // The array reference is stored as returned. This class makes no copy of it, so a caller
        // that changes the array changes this snapshot too.
        moduleFlags = source.getModuleFlags();
        activationToken = source.getActivationToken();
        verified = source.isVerified();
        blacklisted = source.isBlacklisted();
        renewable = source.isRenewable();
        lastCheckedAt = source.getLastCheckedAt();
        nextCheckAt = source.getNextCheckAt();
        serverMessage = source.getServerMessage();
        trialExpired = source.isTrialExpired();
        offlineAllowed = source.isOfflineAllowed();
        signature = source.getSignature();
    }

    // endregion

    // region Overrides

    @Override
    public boolean isConnected() {
        // This returns the value that the source's isConnected gave when the snapshot was built.
        return trialActive;
    }

    @Override
    public boolean isVisible() {
        // This returns the value that the source's isVisible gave when the snapshot was built.
        return offline;
    }

    @Override
    public boolean isEnabled() {
        // This returns the value that the source's isEnabled gave when the snapshot was built.
        return expired;
    }

    @Override
    public boolean isRegistered() {
        return registered;
    }

    @Override
    public boolean isUpgradable() {
        return upgradable;
    }

    @Override
    public boolean isSupportEnabled() {
        return supportEnabled;
    }

    @Override
    public boolean isCloudSync() {
        return cloudSync;
    }

    @Override
    public boolean isAutoRenew() {
        return autoRenew;
    }

    @Override
    public boolean isReady() {
        // This returns the value that the source's isReady gave when the snapshot was built.
        return lifetime;
    }

    @Override
    public boolean isGracePeriod() {
        return gracePeriod;
    }

    @Override
    public boolean isReactivated() {
        return reactivated;
    }

    @Override
    public long getIssuedAt() {
        return issuedAt;
    }

    @Override
    public long getExpiresAt() {
        return expiresAt;
    }

    @Override
    public String getLicenseKey() {
        return licenseKey;
    }

    @Override
    public String getProductName() {
        return productName;
    }

    @Override
    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public char getEdition() {
        return edition;
    }

    @Override
    public String getRegion() {
        return region;
    }

    @Override
    public String getVendor() {
        return vendor;
    }

    @Override
    public long getSeats() {
        return seats;
    }

    @Override
    public boolean[] getModuleFlags() {
        // The same array is handed to every caller, so any change a caller makes is seen by all
        // later callers.
        return moduleFlags;
    }

    @Override
    public String getActivationToken() {
        return activationToken;
    }

    @Override
    public boolean isVerified() {
        return verified;
    }

    @Override
    public boolean isBlacklisted() {
        return blacklisted;
    }

    @Override
    public long getLastCheckedAt() {
        return lastCheckedAt;
    }

    @Override
    public boolean isRenewable() {
        return renewable;
    }

    @Override
    public long getNextCheckAt() {
        return nextCheckAt;
    }

    @Override
    public String getServerMessage() {
        return serverMessage;
    }

    @Override
    public boolean isTrialExpired() {
        return trialExpired;
    }

    @Override
    public boolean isOfflineAllowed() {
        return offlineAllowed;
    }

    @Override
    public String getSignature() {
        return signature;
    }

    // endregion
}
