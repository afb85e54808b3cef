package com.bratavio.platform.antitheft;

import com.bratavio.platform.R;

/**
 * Each constant holds the id of the like-named R.drawable entry.
 */
public final class AntiTheftDrawables {
    public static final int ic_appicon = R.drawable.ic_appicon;
    public static final int ic_call = R.drawable.ic_call;
    public static final int ic_contact_black = R.drawable.ic_contact_black;

    private AntiTheftDrawables() {
    }
}
