package com.bratavio.platform.antitheft;

import com.bratavio.platform.R;

/**
 * Each constant holds the id of the like-named R.style entry.
 */
public final class AntiTheftStyles {
    public static final int QhTheme_Dialog = R.style.QhTheme_Dialog;

    private AntiTheftStyles() {
    }
}
