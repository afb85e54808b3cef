package com.bratavio.platform.charting.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The bars of one data set: entries, one colour per entry (or one for all), and the share of each
 * slot left as space between bars (percent).
 */
public class BarDataSet implements DataSet {

	private final List<BarEntry> entries;
	private final String label;
	private List<Integer> colors = new ArrayList<Integer>();
	private float barSpace = 0.15f;
	private boolean drawValues = true;

	public BarDataSet(List<BarEntry> entries, String label) {
		this.entries = entries == null ? new ArrayList<BarEntry>() : entries;
		this.label = label;
		colors.add(0xFF4FC3F7);
	}

	@Override
	public int getEntryCount() {
		return entries.size();
	}

	public List<BarEntry> getEntries() {
		return entries;
	}

	public String getLabel() {
		return label;
	}

	/** Space between bars in percent of the slot, e.g. 55 leaves bars 45% wide. */
	public void setBarSpace(float percent) {
		this.barSpace = percent / 100f;
	}

	public float getBarSpace() {
		return barSpace;
	}

	public void setDrawValues(boolean drawValues) {
		this.drawValues = drawValues;
	}

	public void setColors(List<Integer> colors) {
		if (colors != null && !colors.isEmpty()) {
			this.colors = colors;
		}
	}

	public int getColor(int index) {
		return colors.get(index % colors.size());
	}

	public float getYMax() {
		float max = 0f;
		for (BarEntry entry : entries) {
			max = Math.max(max, entry.getVal());
		}
		return max;
	}
}
