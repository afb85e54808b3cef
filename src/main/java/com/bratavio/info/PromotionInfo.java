/*
 * Carries promotion flags and dates that Gson reads from upper-case JSON keys; the dates stay as
 * raw strings, with no parsing or format check.
 */
package com.bratavio.info;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PromotionInfo {

    @Expose
    @SerializedName("REFLG")
    private String referralFlag;

    @Expose
    @SerializedName("PRESTARTDATE")
    private String preStartDate;

    @Expose
    @SerializedName("PREENDDATE")
    private String preEndDate;

    @Expose
    @SerializedName("PRMEXD")
    private String promoExpiryDate;


    //Methods

    // Getter
    public String getReferralFlag() {
        return referralFlag;
    }

    public String getPreStartDate(){
        return preStartDate;
    }

    // Setter
    public void setPromoExpiryDate(String promoExpiryDate) {
        // The expiry date is the only field with a setter, so callers can overwrite it after
        // deserialization; the other fields are read-only.
        this.promoExpiryDate = promoExpiryDate;
    }

    //Getter

    public String getPreEndDate(){
        return preEndDate;
    }
    public String getPromoExpiryDate() {
        return promoExpiryDate;
    }
}
