package com.bratavio.platform.charting.interfaces;

import com.bratavio.platform.charting.data.BarData;
import com.bratavio.platform.charting.utils.Transformer;

/**
 * What the bar renderer reads from its chart.
 */
public interface BarDataProvider {

	BarData getBarData();

	boolean isDrawBarShadow();

	boolean isDrawValueAboveBar();

	boolean isDrawValuesForWholeStack();

	boolean isDrawHighlightArrow();

	Transformer getTransformer();

	float getYChartMax();

	int getHighlightedIndex();
}
