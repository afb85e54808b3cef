/*
 * Holds license data for Gson: an expiry date, promotion details in a nested PromotionInfo object,
 * and three more fields under short keys. Only expiryDate and premiumInfo have setters; the other
 * fields are read through getters and get their values when Gson fills the object from JSON.
 */
package com.bratavio.info;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LicenseInfo {

    @Expose
    @SerializedName("EDT")
    private String expiryDate ;
    @Expose
    @SerializedName("premiumInfo")
    private PromotionInfo premiumInfo ;

    @Expose
    @SerializedName("INSACT")
    private int insAct;

    @Expose
    @SerializedName(value = "OFRUSD")
    private int ofrUsd;

    @Expose
    @SerializedName(value = "REG")
    private String region;

    public int getOfrUsd() {
        return ofrUsd;
    }

    public String getRegion() {
        return region;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setPremiumInfo(PromotionInfo premiumInfo) {
        this.premiumInfo = premiumInfo;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public PromotionInfo getPremiumInfo() {
        return  premiumInfo;
    }

    public int getInsAct() {
        return insAct;
    }

    /**
     * Reports only expiryDate and premiumInfo. premiumInfo is appended through string
     * concatenation, so a missing object prints as null.
     */
    @Override
    public String toString() {
        return "LicenseInfo{" +
                "expiryDate='" + expiryDate + '\'' +
                ", premiumInfo=" + premiumInfo +
                '}';
    }
}
