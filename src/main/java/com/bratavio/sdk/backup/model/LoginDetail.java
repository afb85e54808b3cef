/*
 * Carries a device id, password and build version that are set at construction and read through
 * getters. No setters are defined.
 */
package com.bratavio.sdk.backup.model;

public class LoginDetail {
    String password;
    long deviceId;
    String buildVersion;

    /**
     * The parameter order is deviceId, password, buildVersion, which differs from the order in
     * which the fields are declared.
     */
    public LoginDetail(long deviceId, String password, String buildVersion) {
        this.password = password;
        this.deviceId = deviceId;
        this.buildVersion = buildVersion;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, so a null value prints as 'null'.
        return "LoginDetail{" + "mPassword='" + password + '\'' + ", mDeviceId=" + deviceId +
                ", mBuildVersion='" + buildVersion + '\'' +
                '}';
    }

    public long getDeviceId() {
        return deviceId;
    }

    public String getBuildVersion() {
        return buildVersion;
    }
}
