package com.bratavio.platform.optimization;

import com.bratavio.platform.R;

/**
 * Resource ids of the optimization module, read through R.
 */
public final class LayoutIds {

    private LayoutIds() {
    }

    public static final int dropdown_item_single_text = R.layout.dropdown_item_single_text;
    public static final int frg_opt_install_app_list = R.layout.frg_opt_install_app_list;
    public static final int frg_opt_optimize_now = R.layout.frg_opt_optimize_now;
    public static final int frg_opt_respawning_apps_card = R.layout.frg_opt_respawning_apps_card;
    public static final int frg_opt_summary2 = R.layout.frg_opt_summary2;
    public static final int frg_opt_uninstall_applist = R.layout.frg_opt_uninstall_applist;
    public static final int frg_opt_uninstall_apps_card = R.layout.frg_opt_uninstall_apps_card;
    public static final int icon_result_text_layout = R.layout.icon_result_text_layout;
    public static final int list_item_icon_double_text_horizontal_checkbox = R.layout.list_item_icon_double_text_horizontal_checkbox;
    public static final int list_item_icon_single_text = R.layout.list_item_icon_single_text;
    public static final int list_item_uninstall_app_checkbox = R.layout.list_item_uninstall_app_checkbox;
    public static final int one_tab_widget_layout = R.layout.one_tab_widget_layout;
    public static final int spinner_item = R.layout.spinner_item;
    public static final int frg_opt_optimize_now_card = R.layout.frg_opt_optimize_now_card;
}
