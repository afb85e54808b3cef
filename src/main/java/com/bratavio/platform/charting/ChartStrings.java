package com.bratavio.platform.charting;

import com.bratavio.platform.R;

/**
 * Resource ids of the charting module, read through R.
 */
public final class ChartStrings {

    private ChartStrings() {
    }

    public static final int progress_view_value_format = R.string.progress_view_value_format;
}
