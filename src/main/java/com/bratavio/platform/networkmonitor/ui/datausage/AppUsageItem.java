/*
 * Holds one row of the app-wise usage list: display names, preformatted mobile and Wi-Fi strings,
 * a raw byte total, a uid and a group flag, plus one shared comparator used to sort rows.
 */
package com.bratavio.platform.networkmonitor.ui.datausage;

import com.bratavio.platform.callblockui.ui.viewholders.ConfigFlags;

import java.util.Comparator;

class AppUsageItem extends ConfigFlags {
    public String appName;
    public String packageName;
    public String mobileUsage;
    public String wifiUsage;
    /**
     * buildUsageList fills this with mobile bytes only; Wi-Fi bytes appear only as the formatted
     * wifiUsage text.
     */
    public long totalBytes;
    public long uid;
    public boolean isGroup;
    public static Comparator<AppUsageItem> comparator = new UsageComparator();

    public AppUsageItem(){
    }

    @Override
    public String toString() {
        return "ListItemApp{" +
                "appName='" + appName + '\'' +
                ", packageName='" + packageName + '\'' +
                ", mobileDataUsage='" + mobileUsage + '\'' +
                ", wifiUsage='" + wifiUsage + '\'' +
                ", uid=" + uid +
                ", isGroup=" + isGroup +
                '}';
    }
}
