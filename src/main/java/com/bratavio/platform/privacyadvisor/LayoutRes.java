package com.bratavio.platform.privacyadvisor;

import com.bratavio.platform.R;

/**
 * Resource ids of the privacyadvisor module, read through R.
 */
public final class LayoutRes {

    private LayoutRes() {
    }

    public static final int frg_pa_appdetails = R.layout.frg_pa_appdetails;
    public static final int frg_pa_applist = R.layout.frg_pa_applist;
    public static final int frg_pa_high_risk_card = R.layout.frg_pa_high_risk_card;
    public static final int list_item_icon_single_arrow = R.layout.list_item_icon_single_arrow;
    public static final int list_item_single_text_down_arrow = R.layout.list_item_single_text_down_arrow;
    public static final int list_item_single_text_grey = R.layout.list_item_single_text_grey;
}
