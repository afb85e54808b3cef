package com.bratavio.platform.networkmonitor;

import com.bratavio.platform.R;

/**
 * Resource ids of the networkmonitor module, read through R.
 */
public final class DrawableResourceIds {

    private DrawableResourceIds() {
    }

    public static final int ic_launcher = R.drawable.ic_launcher;
    public static final int phone_ic_uninstalled_app = R.drawable.phone_ic_uninstalled_app;
}
