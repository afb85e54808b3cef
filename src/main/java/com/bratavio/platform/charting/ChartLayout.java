package com.bratavio.platform.charting;

import com.bratavio.platform.R;

/**
 * Resource ids of the charting module, read through R.
 */
public final class ChartLayout {

    private ChartLayout() {
    }

    public static final int chart_progress_view = R.layout.chart_progress_view;
}
