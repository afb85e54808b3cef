package com.bratavio.platform.scan;

import com.bratavio.platform.R;

/**
 * Colours of the antivirus cards; each constant holds the id of the like-named R.color entry.
 */
public final class ScanColorResources {
    public static final int card_disable_action_button_color = R.color.card_disable_action_button_color;
    public static final int card_state_good = R.color.card_state_good;
    public static final int card_state_low = R.color.card_state_low;
}
