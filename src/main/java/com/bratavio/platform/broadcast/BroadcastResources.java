package com.bratavio.platform.broadcast;

import com.bratavio.platform.R;

/**
 * Resource ids of this module, read through R.
 */
public final class BroadcastResources {

    private BroadcastResources() {
    }

    public static final int app_name = R.string.app_name;
    public static final int bm_download_scheduled = R.string.bm_download_scheduled;
    public static final int bm_error_download_no_network = R.string.bm_error_download_no_network;
    public static final int bm_error_download_no_network_non_metered = R.string.bm_error_download_no_network_non_metered;
    public static final int bm_error_download_non_metered = R.string.bm_error_download_non_metered;
    public static final int btn_lbl_download = R.string.btn_lbl_download;
    public static final int btn_lbl_news = R.string.btn_lbl_news;
    public static final int btn_lbl_retry = R.string.btn_lbl_retry;
    public static final int btn_lbl_upgrade = R.string.btn_lbl_upgrade;
    public static final int btn_ok = R.string.btn_ok;
    public static final int update_failed_description = R.string.update_failed_description;
    public static final int update_failed_title = R.string.update_failed_title;
}
