/*
 * Holds the parameters of one data usage query: app, uid, date range, network type, subscriber id
 * and which directions to count.
 */
package com.bratavio.sdk.networkmonitor;

import java.util.Calendar;

/**
 * helper class for data usage query.
 */
public class UsageQuery {
    public String packageName;
    public Calendar fromDate;
    public Calendar toDate;
    public String networkType;
    /**
     * Both directions are counted unless a caller turns one off.
     */
    public boolean includeRx = true;
    public boolean includeTx = true;
    public int usageType;
    public String subscriberId;
    public int uid;
    @Override
    public String toString() {
        return "UsageConfig{" +
                "packageName='" + packageName + '\'' +
                ", fromDate=" + fromDate +
                ", toDate=" + toDate +
                ", networkType='" + networkType + '\'' +
                ", includeRx=" + includeRx +
                ", includeTx=" + includeTx +
                ", usageType=" + usageType +
                ", subscriberId='" + subscriberId + '\'' +
                ", uid='" + uid + '\'' +
                '}';
    }
}
