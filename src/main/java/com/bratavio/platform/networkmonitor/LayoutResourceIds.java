package com.bratavio.platform.networkmonitor;

import com.bratavio.platform.R;

/**
 * Resource ids of the networkmonitor module, read through R.
 */
public final class LayoutResourceIds {

    private LayoutResourceIds() {
    }

    public static final int dropdown_item_single_text = R.layout.dropdown_item_single_text;
    public static final int frg_du_appwise_data_usage = R.layout.frg_du_appwise_data_usage;
    public static final int frg_du_set_data_plan = R.layout.frg_du_set_data_plan;
    public static final int spinner_item = R.layout.spinner_item;
    public static final int list_item_icon_single_text_two_texts = R.layout.list_item_icon_single_text_two_texts;
}
