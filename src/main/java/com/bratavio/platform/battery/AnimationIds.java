package com.bratavio.platform.battery;

import com.bratavio.platform.R;

/**
 * Resource ids of the battery module, read through R.
 */
public final class AnimationIds {

    private AnimationIds() {
    }

    public static final int fade_in = R.anim.fade_in;
    public static final int fade_out = R.anim.fade_out;
}
