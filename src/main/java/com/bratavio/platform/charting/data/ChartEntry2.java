package com.bratavio.platform.charting.data;

/**
 * A data set of a chart.
 */
public interface ChartEntry2 {

	int getEntryCount();
}
