package com.bratavio.platform.broadcast;

import com.bratavio.platform.R;

/**
 * Resource ids of this module, read through R.
 */
public final class BroadcastDrawables {

    private BroadcastDrawables() {
    }

    public static final int bm_ic_alert = R.drawable.bm_ic_alert;
    public static final int bm_ic_alert_notification = R.drawable.bm_ic_alert_notification;
    public static final int bm_ic_download = R.drawable.bm_ic_download;
    public static final int bm_ic_download_notification = R.drawable.bm_ic_download_notification;
    public static final int bm_ic_news = R.drawable.bm_ic_news;
    public static final int bm_ic_news_notification = R.drawable.bm_ic_news_notification;
    public static final int bm_ic_update_license = R.drawable.bm_ic_update_license;
    public static final int bm_ic_update_licnse_notification = R.drawable.bm_ic_update_licnse_notification;
    public static final int bm_ic_upgrade = R.drawable.bm_ic_upgrade;
    public static final int bm_ic_upgrade_notification = R.drawable.bm_ic_upgrade_notification;
    public static final int ic_notification = R.drawable.ic_notification;
}
