/*
 * Carries product, build, licence, ISP and insurance details as a Gson data object. Each field is
 * mapped to a short JSON key through @SerializedName and marked with @Expose, so it is kept when
 * Gson skips unannotated fields. A nested licence object travels under its own key; the other
 * values are plain strings, except the numeric check level. Callers fill most fields through
 * setters and read the licence and insurance values through getters, while toString gives a
 * loggable line that hides the password.
 */
package com.bratavio.info;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProductInfo {

    /**
     * Written as a nested JSON object under the key licenseInfo, not a short code like the other
     * fields.
     */
    @Expose
    @SerializedName("licenseInfo")
    private LicenseInfo licenseInfo;

    @Expose
    @SerializedName("CT")
    private String copyType;

    @Expose
    @SerializedName("QV")
    private String bratavioVersion;

    @Expose
    @SerializedName("DB")
    private String virusDbDate;

    @Expose
    @SerializedName("BL")
    private String buildLanguage;

    @Expose
    @SerializedName("CA")
    private String cloudAccount;

    @Expose
    @SerializedName("PT")
    private String productType;

    @Expose
    @SerializedName("DT")
    private String deviceType;

    @Expose
    @SerializedName("ISP")
    private String ispType;

    @Expose
    @SerializedName("ISPT")
    private String ispServiceType;

    @Expose
    @SerializedName("PWD")
    private String password;

    @Expose
    @SerializedName("BC")
    private String buildChecksum;

    /**
     * Boxed so an unset level stays null, which Gson leaves out by default when serializing; the
     * setter takes a primitive int, so once set it cannot be cleared back to null through this
     * class.
     */
    @Expose
    @SerializedName("CKL")
    private Integer checkLevel;

    @Expose
    @SerializedName("IT")
    private String insuranceType;

    @Expose
    @SerializedName("INSDET")
    private String insuranceDetailPresent;

    @Expose
    @SerializedName("IPR")
    private String insurancePriceRange;

    public String getInsurancePriceRange() {
        return insurancePriceRange;
    }

    public void setVirusDbDate(String version) {
        this.virusDbDate = version;
    }

    public String getInsuranceType() {
        return insuranceType;
    }

    public void setCopyType(String copyType) {
        this.copyType = copyType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public void setBuildChecksum(String buildChecksum) {
        this.buildChecksum = buildChecksum;
    }

    public LicenseInfo getLicenseInfo() {
        return licenseInfo;
    }

    public void setCheckLevel(int checkLevel) {
        this.checkLevel = checkLevel;
    }

    public void setLicenseInfo(LicenseInfo licenseInfo) {
        this.licenseInfo = licenseInfo;
    }

    public void setBuildLanguage(String buildLanguage) {
        this.buildLanguage = buildLanguage;
    }

    public String getIspServiceType() {
        return ispServiceType;
    }

    public void setCloudAccount(String cloudAccount) {
        this.cloudAccount = cloudAccount;
    }

    public String getInsuranceDetailPresent() {
        return insuranceDetailPresent;
    }

    public void setBratavioVersion(String bratavioVersion) {
        this.bratavioVersion = bratavioVersion;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setIspType(String ispType) {
        this.ispType = ispType;
    }

    @Override
    public String toString() {
        // A present password is replaced with four asterisks so logging this object does not print
        // it, while a null password still shows as null.
        return "ProductInfo [licenseInfo=" + licenseInfo + ", copyType=" + copyType + ", bratavioVersion=" + bratavioVersion + ", virusDbDate=" + virusDbDate
                + ", buildLanguage=" + buildLanguage + ", cloudAccount=" + cloudAccount + ", productType=" + productType + ", deviceType=" + deviceType + ", ispType="
                + ispType + ", ispServiceType=" + ispServiceType + ", password=" + (password == null ? null : "****") + ", buildChecksum=" + buildChecksum + ", insuranceType=" + insuranceType
                + ", insuranceDetailPresent=" + insuranceDetailPresent + ", insurancePriceRange=" + insurancePriceRange + "]";
    }
}
