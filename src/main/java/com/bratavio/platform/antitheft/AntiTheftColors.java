package com.bratavio.platform.antitheft;

import com.bratavio.platform.R;

/**
 * Each constant holds the id of the like-named R.color entry.
 */
public final class AntiTheftColors {
    public static final int link = R.color.link;

    private AntiTheftColors() {
    }
}
