package com.bratavio.platform.charting.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The x labels and data sets of a bar chart.
 */
public class BarData {

	private final List<String> xVals;
	private final List<BarDataSet> dataSets;
	private float groupSpace = 0.8f;

	public BarData(List<String> xVals, List<BarDataSet> dataSets) {
		this.xVals = xVals == null ? new ArrayList<String>() : xVals;
		this.dataSets = dataSets == null ? new ArrayList<BarDataSet>() : dataSets;
		// one data set needs no space between groups
		if (this.dataSets.size() <= 1) {
			groupSpace = 0f;
		}
	}

	public int getDataSetCount() {
		return dataSets.size();
	}

	public BarDataSet getDataSetByIndex(int index) {
		return dataSets.get(index);
	}

	public int getXValCount() {
		return xVals.size();
	}

	public List<String> getXVals() {
		return xVals;
	}

	public float getGroupSpace() {
		return groupSpace;
	}

	public float getYMax() {
		float max = 0f;
		for (BarDataSet set : dataSets) {
			max = Math.max(max, set.getYMax());
		}
		return max;
	}
}
