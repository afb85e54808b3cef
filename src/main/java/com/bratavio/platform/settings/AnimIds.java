package com.bratavio.platform.settings;

import com.bratavio.platform.R;

/**
 * Each constant holds the id of the like-named R.anim entry.
 */
public final class AnimIds {
    public static final int anim_shake = R.anim.anim_shake;
}
