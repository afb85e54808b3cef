package com.bratavio.platform.charting.data;

/**
 * A data set of a chart.
 */
public interface DataSet {

	int getEntryCount();
}
