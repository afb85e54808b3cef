package com.bratavio.platform.ads;

import com.bratavio.platform.renewal.LicenseHelper;

/**
 * Whether the app may show its ads (charging screen, optimize settings): the same licence rule
 * the app lock screen uses for its ads, LicenseHelper.shouldSkipCheck().
 */
public final class AdConfig {

    private AdConfig() {
    }

    public static boolean isAdEnabled() {
        return LicenseHelper.shouldSkipCheck();
    }
}
