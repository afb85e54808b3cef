package com.bratavio.platform.securityadviser;

import com.bratavio.platform.R;

/**
 * Each constant holds the id of the like-named R.layout entry.
 */
public final class SecurityAdviserLayouts {
    public static final int frg_promotional_card = R.layout.frg_promotional_card;
    public static final int frg_risk_setting = R.layout.frg_risk_setting;
    public static final int list_item_double_text_btn = R.layout.list_item_double_text_btn;
}
