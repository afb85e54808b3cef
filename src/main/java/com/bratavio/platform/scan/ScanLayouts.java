package com.bratavio.platform.scan;

import com.bratavio.platform.R;

/**
 * Layouts of the antivirus screens, cards, dialogs and notifications; each constant holds the id of
 * the like-named R.layout entry.
 */
public final class ScanLayouts {
    public static final int dlg_frg_av_global_threat = R.layout.dlg_frg_av_global_threat;
    public static final int dlg_frg_update = R.layout.dlg_frg_update;
    public static final int dropdown_item_single_text = R.layout.dropdown_item_single_text;
    public static final int frg_av_all_threat_details = R.layout.frg_av_all_threat_details;
    public static final int frg_av_card_background_scan_now = R.layout.frg_av_card_background_scan_now;
    public static final int frg_av_card_first_scan = R.layout.frg_av_card_first_scan;
    public static final int frg_av_card_sd_card = R.layout.frg_av_card_sd_card;
    public static final int frg_av_card_schedule_scan = R.layout.frg_av_card_schedule_scan;
    public static final int frg_av_card_threat_detected = R.layout.frg_av_card_threat_detected;
    public static final int frg_av_progress_dlg = R.layout.frg_av_progress_dlg;
    public static final int frg_av_scan_card = R.layout.frg_av_scan_card;
    public static final int frg_av_schedule_details = R.layout.frg_av_schedule_details;
    public static final int frg_av_schedule_scan_picker = R.layout.frg_av_schedule_scan_picker;
    public static final int list_item_icon_double_text_checkbox = R.layout.list_item_icon_double_text_checkbox;
    public static final int list_item_double_text_close_btn = R.layout.list_item_double_text_close_btn;
    public static final int list_item_icon_three_text_ignore_and_uninstall_buttons = R.layout.list_item_icon_three_text_ignore_and_uninstall_buttons;
    public static final int list_item_single_text_down_arrow = R.layout.list_item_single_text_down_arrow;
    public static final int list_item_single_text_grey = R.layout.list_item_single_text_grey;
    public static final int list_item_text_text_right_arrow = R.layout.list_item_text_text_right_arrow;
    public static final int list_item_vulnerability_global_dlg = R.layout.list_item_vulnerability_global_dlg;
    public static final int notification_threats_deteted = R.layout.notification_threats_deteted;
    public static final int spinner_item = R.layout.spinner_item;
}
