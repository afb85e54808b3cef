package com.bratavio.platform.appaccess;

import com.bratavio.platform.R;

/**
 * Each constant holds the id of the like-named R.string entry.
 */
public final class ResourceStrings {
    public static final int aa_analytics_intruder_card = R.string.aa_analytics_intruder_card;
    public static final int aa_intruder_card_subtext_1st = R.string.aa_intruder_card_subtext_1st;
    public static final int aa_intruder_card_subtext_2nd = R.string.aa_intruder_card_subtext_2nd;
    public static final int aa_title = R.string.aa_title;
    public static final int aa_title_capital = R.string.aa_title_capital;
}
