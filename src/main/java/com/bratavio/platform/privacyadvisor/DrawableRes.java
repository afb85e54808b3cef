package com.bratavio.platform.privacyadvisor;

import com.bratavio.platform.R;

/**
 * Resource ids of the privacyadvisor module, read through R.
 */
public final class DrawableRes {

    private DrawableRes() {
    }

    public static final int ic_appicon = R.drawable.ic_appicon;
    public static final int ic_arrow_medium_down = R.drawable.ic_arrow_medium_down;
    public static final int ic_arrow_medium_up = R.drawable.ic_arrow_medium_up;
    public static final int ic_trust = R.drawable.ic_trust;
}
