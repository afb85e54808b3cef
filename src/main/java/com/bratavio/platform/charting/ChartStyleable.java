package com.bratavio.platform.charting;

import com.bratavio.platform.R;

/**
 * Styleable attributes of the charting views, read through R.
 */
public final class ChartStyleable {

    private ChartStyleable() {
    }

    public static final int[] ProgressView = R.styleable.ProgressView;
    public static final int ProgressView_headerText = R.styleable.ProgressView_headerText;
    public static final int ProgressView_secondaryHeaderText = R.styleable.ProgressView_secondaryHeaderText;
    public static final int ProgressView_primaryColor = R.styleable.ProgressView_primaryColor;
    public static final int ProgressView_secondaryColor = R.styleable.ProgressView_secondaryColor;
    public static final int ProgressView_headerTextStyle = R.styleable.ProgressView_headerTextStyle;
    public static final int ProgressView_secondaryHeaderTextStyle = R.styleable.ProgressView_secondaryHeaderTextStyle;
    public static final int ProgressView_legendTextStyle = R.styleable.ProgressView_legendTextStyle;
}
