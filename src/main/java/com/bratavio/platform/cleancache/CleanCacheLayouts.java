package com.bratavio.platform.cleancache;

import com.bratavio.platform.R;

/**
 * Resource ids of the cleancache module, read through R.
 */
public final class CleanCacheLayouts {

    private CleanCacheLayouts() {
    }

    public static final int frg_card_cache_clean = R.layout.frg_card_cache_clean;
    public static final int frg_clean_cache = R.layout.frg_clean_cache;
}
