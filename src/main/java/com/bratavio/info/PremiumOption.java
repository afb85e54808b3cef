/*
 * Holds one premium option read by Gson; each field comes from the JSON key in its
 * @SerializedName, and the class offers getters only, with no setters.
 */
package com.bratavio.info;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PremiumOption {

    @Expose
    @SerializedName("renDur")
    private Integer renewalDuration;

    @Expose
    @SerializedName("appSecret")
    private String appSecret;

    @Expose
    @SerializedName("optionId")
    private String optionId;

    @Expose
    @SerializedName("shrtdesc")
    private String shortDescription;

    @Expose
    @SerializedName("longDesc")
    private String longDescription;

    public Integer getRenewalDuration() {
        return renewalDuration;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getOptionId() {
        return optionId;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getLongDescription() {
        return longDescription;
    }

}
